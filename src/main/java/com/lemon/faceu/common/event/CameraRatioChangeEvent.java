/*
 * Event tagged with ID on construction; keepRatio stays false until the creator sets it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class CameraRatioChangeEvent extends EventData {
    public static final String ID = "CameraRatioChangeEvent";

    public boolean keepRatio;

    public CameraRatioChangeEvent() {
        id = ID;
    }
}
