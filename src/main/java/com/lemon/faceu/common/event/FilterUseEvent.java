/*
 * Event whose filterName and filterId are public fields that callers fill after construction,
 * which only sets the ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class FilterUseEvent extends EventData {

    public String filterName;
    public int filterId;
    public static final String ID = "FilterUseEvent";

    public FilterUseEvent() {
        super.id = ID;
    }
}
