package com.lemon.faceu.sdk.event;

/**
 * Receives the events of the ids it is registered for. Returning true stops the event from
 * reaching the listeners registered after this one.
 */
public abstract class EventListener {
    public abstract boolean onEvent(EventData eventData);
}
