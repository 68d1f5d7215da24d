/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 刷新列表
 */
public class RefreshListEvent extends EventData {

    public static final String ID = "RefreshListEvent";

    public RefreshListEvent() {
        id = ID;
    }
}
