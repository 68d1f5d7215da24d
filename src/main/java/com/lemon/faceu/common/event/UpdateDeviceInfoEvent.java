/*
 * Event with no payload; its constructor only sets the inherited id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 更新当前设备信息
 */
public class UpdateDeviceInfoEvent extends EventData {

    public static final String ID = "UpdateDeviceInfoEvent";

    public UpdateDeviceInfoEvent() {
        id = ID;
    }
}
