/*
 * Callback that setLoginInfo passes through onLogin to each module.
 */
package com.lemon.faceu.common.core;

public interface CompletionCallback {

    void onComplete();
}
