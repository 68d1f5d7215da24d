/*
 * Event tagged with ID; its authCode field stays null until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 微博授权结果事件
 */
public class WeiboAuthResultEvent extends EventData {

    public static final String ID = "WeiboAuthResultEvent";

    public String authCode;

    public WeiboAuthResultEvent() {
        id = ID;
    }
}
