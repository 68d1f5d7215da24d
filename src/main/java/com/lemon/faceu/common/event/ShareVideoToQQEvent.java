/*
 * Event tagged with ID that carries a file path, a title, an Activity and a type; type stays 0,
 * which equals TYPE_FIRST, until assigned.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

public class ShareVideoToQQEvent extends EventData {
    public static final String ID = "ShareVideoToQQEvent";

    public String filePath;
    public String title;

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public int type;

    public Activity activity;

    public ShareVideoToQQEvent() {
        id = ID;
    }
}
