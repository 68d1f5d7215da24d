/*
 * Event tagged with ID; its netStatus field stays 0 until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 推流网络状态变化的事件
 */
public class PushNetStatusChangeEvent extends EventData {

    public static final String ID = "PushNetStatusChangeEvent";

    public int netStatus;

    public PushNetStatusChangeEvent() {
        id = ID;
    }
}
