package com.lemon.faceu.sdk.event;

/**
 * Base of every event sent through EventBus. Subclasses set id (usually to their ID constant);
 * the bus delivers an event to the listeners registered under getId().
 */
public class EventData {
    public String id;

    public String getId() {
        return id;
    }
}
