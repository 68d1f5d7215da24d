/*
 * Event tagged with ID; its message field stays null until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 收到消息推送
 */
public class NotifyMessageEvent extends EventData {

    public static final String ID = "e";

    public String message;

    public NotifyMessageEvent() {
        id = ID;
    }
}
