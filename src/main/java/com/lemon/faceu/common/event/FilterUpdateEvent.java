/*
 * Carries no data; the constructor only stamps super.id with "FilterUpdateEvent".
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class FilterUpdateEvent extends EventData {

    public static final String ID = "FilterUpdateEvent";

    public FilterUpdateEvent() {
        super.id = ID;
    }
}
