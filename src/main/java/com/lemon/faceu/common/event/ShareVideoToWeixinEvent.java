/*
 * Event tagged with ID that carries a file path, a title, a thumbnail, an Activity and a type;
 * type stays 0, which equals TYPE_FIRST, until assigned.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.EventData;

public class ShareVideoToWeixinEvent extends EventData {

    public static final String ID = "ShareVideoToWeixinEvent";

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public int type;

    public String filePath;
    public String title;
    public Bitmap thumbnail;
    public Activity activity;

    public ShareVideoToWeixinEvent() {
        id = ID;
    }
}
