/*
 * Event tagged with ID; its networkState field stays 0 until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 网络状态变化事件
 */
public class NetworkStateChangeEvent extends EventData {

    public static final String ID = "NetworkStateChangeEvent";

    public int networkState = 0;

    public NetworkStateChangeEvent() {
        id = ID;
    }
}
