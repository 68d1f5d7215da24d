package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * Posted when the looks panel changes the applied style.
 */
public class StyleChangeEvent extends EventData {

    public static final String ID = "StyleChangeEvent";

    public boolean changed;

    public StyleChangeEvent(boolean changed) {
        // Subscribers match this event by ID. changed is stored as given.
        id = ID;
        this.changed = changed;
    }
}
