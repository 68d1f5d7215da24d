/*
 * Event holding an open flag fixed at construction; instead of assigning the inherited id, it
 * overrides getId to return ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class CompositionEvent extends EventData {
    public static final String ID = "CompositionEvent";

    private boolean open;

    public CompositionEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public String getId() {
        return ID;
    }
}
