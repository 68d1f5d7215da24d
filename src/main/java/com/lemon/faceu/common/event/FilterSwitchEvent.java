/*
 * Event naming the filter, and optionally its group, being switched to; each constructor sets the
 * ID, and direction starts as NEXT_DIRECTION until a caller assigns PREV_DIRECTION.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class FilterSwitchEvent extends EventData {

    public static final String ID = "FilterSwitchEvent";
    public static String NEXT_DIRECTION = "next";
    public static String PREV_DIRECTION = "pre";

    public FilterSwitchEvent(String groupName, String filterName) {
        super.id = ID;
        this.groupName = groupName;
        this.filterName = filterName;
    }

    public FilterSwitchEvent() {
        super.id = ID;
    }

    public FilterSwitchEvent(String filterName) {
        super.id = ID;
        this.filterName = filterName;
    }

    public String groupName;
    public String filterName;
    public String direction = NEXT_DIRECTION;
    /**
     * No constructor sets startTime or endTime; callers assign them directly.
     */
    public long startTime;
    public long endTime;
}
