/*
 * Event tagged with ID that carries an Activity, a file path, a bitmap, a thumbnail, a toTimeline
 * flag and a type; the flag starts false and type starts at 0, equal to TYPE_FIRST.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享图片至微信社交
 */
public class SharePicToWeixinEvent extends EventData {

    public static final String ID = "SharePicToWeixinEvent";

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public boolean toTimeline;

    public String filePath;
    public Bitmap thumbnail;

    public Activity activity;
    public Bitmap bitmap;

    public int type;

    public SharePicToWeixinEvent() {
        id = ID;
    }
}
