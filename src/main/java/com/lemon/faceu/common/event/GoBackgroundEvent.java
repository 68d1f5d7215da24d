/*
 * Field-less event whose constructor sets super.id to "GoBackgroundEvent" and nothing else.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class GoBackgroundEvent extends EventData {

    public static final String ID = "GoBackgroundEvent";

    public GoBackgroundEvent() {
        super.id = ID;
    }
}
