/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 切换到我主页的事件
 */

public class TabMineEvent extends EventData {
    public static final String ID = "TabMineEvent";

    public TabMineEvent() {
        id = ID;
    }
}
