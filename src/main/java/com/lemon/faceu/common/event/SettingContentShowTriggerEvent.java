/*
 * Event with no payload; its constructor only sets the inherited id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 开启设置内容的事件定义
 */
public class SettingContentShowTriggerEvent extends EventData {

    public static final String ID = "SettingContentShowTriggerEvent";

    public SettingContentShowTriggerEvent() {
        id = ID;
    }
}
