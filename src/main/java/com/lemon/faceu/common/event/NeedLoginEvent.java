/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 需要登陆
 */
public class NeedLoginEvent extends EventData {
    public static final String ID = "NeedLoginEvent";

    public NeedLoginEvent() {
        id = ID;
    }
}
