/*
 * Event holding an original flag fixed at construction; rather than assigning the inherited id, it
 * overrides getId to return ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class OriginalStyleEvent extends EventData {

    public static final String ID = "OriginalStyleEvent";

    private boolean original;

    public OriginalStyleEvent(boolean original) {
        this.original = original;
    }

    public boolean isOriginal() {
        return this.original;
    }

    @Override
    public String getId() {
        return ID;
    }
}
