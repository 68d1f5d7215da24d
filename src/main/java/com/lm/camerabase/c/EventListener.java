/*
 * Receives dispatched events; returning true stops EventBus from notifying later listeners.
 */
package com.lm.camerabase.c;

public interface EventListener {
    boolean onEvent(Event event);
}
