/*
 * Event holding one selected flag; its ID comes from the overridden getId() rather than from a
 * super.id assignment in the constructor.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class FilterSelectEvent extends EventData {

    public static final String ID = "FilterSelectEvent";
    private boolean selected;

    public FilterSelectEvent(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String getId() {
        return ID;
    }

}
