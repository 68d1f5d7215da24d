/*
 * Event with no payload; the constructor only sets the inherited id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 隐藏设置内容相关的事件定义
 */
public class HideSettingContentEvent extends EventData {

    public static final String ID = "HideSettingContentEvent";

    public HideSettingContentEvent() {
        id = ID;
    }
}
