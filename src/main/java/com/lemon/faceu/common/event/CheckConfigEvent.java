/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 检查配置
 */
public class CheckConfigEvent extends EventData {

    public static final String ID = "CheckConfigEvent";

    public CheckConfigEvent() {
        id = ID;
    }
}
