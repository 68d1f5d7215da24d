/*
 * Event tagged with ID that carries a final restart flag; the no-argument constructor delegates to
 * the other one with restart set to false.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 请求恢复 Camera
 */
public class ReqResumeCameraEvent extends EventData {

    public static final String ID = "ReqResumeCameraEvent";
    public final boolean restart;

    public ReqResumeCameraEvent() {
        this(false);
    }

    public ReqResumeCameraEvent(boolean restart) {
        id = ID;
        this.restart = restart;
    }
}
