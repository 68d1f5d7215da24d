/*
 * Event tagged with ID that carries a file path and an Activity, both assigned after construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享图片至新浪微博
 */
public class SharePicToWeiboEvent extends EventData {

    public static final String ID = "SharePicToWeiboEvent";

    public String filePath;
    public Activity activity;

    public SharePicToWeiboEvent() {
        id = ID;
    }
}
