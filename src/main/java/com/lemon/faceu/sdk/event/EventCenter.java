package com.lemon.faceu.sdk.event;

/**
 * Another entry to the one process-wide EventBus: events posted here reach the listeners
 * registered on EventBus.
 */
public final class EventCenter {
    private EventCenter() {
    }

    public static EventBus getInstance() {
        return EventBus.getInstance();
    }
}
