/*
 * Event tagged with ID that carries an Activity and an optional target Uri.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.net.Uri;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 关注微博事件
 */
public class PayAttentionToWeiboEvent extends EventData {

    public static final String ID = "PayAttentionToWeiboEvent";
    public static final Uri DEFAULT_URI = Uri.parse("sinaweibo://userinfo?uid=1000000000");

    public Uri weiboUri = null;
    public Activity activity;

    public PayAttentionToWeiboEvent() {
        id = ID;
    }

    /**
     * Falls back to DEFAULT_URI while weiboUri is null, so callers get a parsed Uri even when none
     * was assigned.
     */
    public Uri getWeiboUri() {
        if (null == weiboUri) {
            return DEFAULT_URI;
        } else {
            return weiboUri;
        }
    }
}
