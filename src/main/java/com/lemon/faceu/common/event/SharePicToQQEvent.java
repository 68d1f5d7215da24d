/*
 * Event tagged with ID that carries an Activity, a file path, a title and a type; type stays 0,
 * which equals TYPE_FIRST, until assigned.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享图片至QQ
 */
public class SharePicToQQEvent extends EventData {

    public static final String ID = "SharePicToQQEvent";

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public Activity activity;

    public String filePath;
    public String title;

    public int type;

    public SharePicToQQEvent() {
        id = ID;
    }
}
