/*
 * Carries a string id that EventBus uses to pick the listeners to notify.
 */
package com.lm.camerabase.c;

public class Event {
    final String eventId;

    public Event(String eventId) {
        this.eventId = eventId;
    }

    public String getId() {
        return eventId;
    }
}
