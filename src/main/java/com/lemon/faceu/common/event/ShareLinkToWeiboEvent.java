/*
 * Event tagged with ID that carries a link string and an Activity, both assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享链接至新浪微博
 */
public class ShareLinkToWeiboEvent extends EventData {

    public static final String ID = "ShareLinkToWeiboEvent";

    public String link;
    public Activity activity;

    public ShareLinkToWeiboEvent() {
        id = ID;
    }
}
