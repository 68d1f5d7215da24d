/*
 * Listener told when some state is entered and when exited.
 */
package com.lemon.faceu.common.core;

public interface StateCallback {

    void onStateEntered();

    void onStateExited();
}
