/*
 * Event with no payload, tagged with ID; the private constructor means instances come only from
 * the create factory.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 设备号改变事件
 */
public class DeviceIdChangeEvent extends EventData {
    public static final String ID = "DeviceIDChangeEvent";

    private DeviceIdChangeEvent() {
        id = ID;
    }

    public static DeviceIdChangeEvent create() {
        return new DeviceIdChangeEvent();
    }
}
