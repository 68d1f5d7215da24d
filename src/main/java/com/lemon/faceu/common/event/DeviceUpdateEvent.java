/*
 * Event with no payload; the constructor copies the current value of the static ID into id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class DeviceUpdateEvent extends EventData {
    public static String ID = "event_device_update";

    public DeviceUpdateEvent() {
        id = ID;
    }
}
