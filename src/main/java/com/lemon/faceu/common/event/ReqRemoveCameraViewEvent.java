/*
 * Event with no payload; its constructor only sets the inherited id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 请求清除掉 CameraView
 */
public class ReqRemoveCameraViewEvent extends EventData {

    public static final String ID = "ReqRemoveCameraViewEvent";

    public ReqRemoveCameraViewEvent() {
        id = ID;
    }
}
