/*
 * Event tagged with ID that carries a Context and a target tab name, which starts as an empty
 * string rather than null.
 */
package com.lemon.faceu.common.event;

import android.content.Context;

import com.lemon.faceu.sdk.event.EventData;

public class StartMainActivityEvent extends EventData {

    public static final String ID = "StartMainActivityEvent";

    public Context context;

    public String targetTab = "";

    public StartMainActivityEvent() {
        id = ID;
    }
}
