/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 刷新积分信息
 */
public class RefreshScoreEvent extends EventData {

    public static final String ID = "RefreshScoreEvent";

    public RefreshScoreEvent() {
        id = ID;
    }
}
