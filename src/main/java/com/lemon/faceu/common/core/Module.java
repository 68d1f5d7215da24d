package com.lemon.faceu.common.core;

/**
 * Modules register with AppCore, which calls onLogin for active logins and onRefresh on demand.
 */
public interface Module {
    // Invoke after login
    void onLogin(CompletionCallback cb);

    void onRefresh();
}
