/*
 * Event tagged with ID that carries an Activity and a link string, both assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 含有链接的微博事件
 */
public class WeiboLinkEvent extends EventData {

    public static final String ID = "WeiboLinkEvent";

    public Activity activity;
    public String link;

    public WeiboLinkEvent() {
        id = ID;
    }
}
