/*
 * Event tagged with ID that carries only a Context, which is assigned after construction.
 */
package com.lemon.faceu.common.event;

import android.content.Context;

import com.lemon.faceu.sdk.event.EventData;

public class StrangerStatusEvent extends EventData {
    public static final String ID = "StrangerStatusEvent";
    public Context context;

    public StrangerStatusEvent() {
        id = ID;
    }
}
