/*
 * Event tagged with ID; its message field stays null until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 客服消息
 */
public class CustomerMsgEvent extends EventData {

    public static final String ID = "CustomerMsgEvent";

    public String message;

    public CustomerMsgEvent() {
        id = ID;
    }
}
