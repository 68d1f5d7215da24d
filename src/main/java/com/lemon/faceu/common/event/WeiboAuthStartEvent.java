/*
 * Event tagged with ID that carries an Activity and a request code, both assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 微博授权请求
 */
public class WeiboAuthStartEvent extends EventData {

    public static final String ID = "WeiboAuthStartEvent";

    public Activity activity;
    public int requestCode;

    public WeiboAuthStartEvent() {
        id = ID;
    }
}
