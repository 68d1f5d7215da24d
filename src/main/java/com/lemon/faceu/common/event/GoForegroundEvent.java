/*
 * Field-less event; the constructor assigns "GoForegroundEvent" to super.id and sets nothing more.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class GoForegroundEvent extends EventData {

    public static final String ID = "GoForegroundEvent";

    public GoForegroundEvent() {
        super.id = ID;
    }
}
