package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * Posted when the camera preview switches between full screen and a framed ratio.
 */
public class FullScreenEvent extends EventData {

    public static final String ID = "FullScreenEvent";

    public boolean isFullScreen;

    public FullScreenEvent() {
        // Subscribers match this event by ID, so the two must stay equal.
        id = ID;
    }
}
