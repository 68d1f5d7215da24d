/*
 * Event tagged with ID that carries a title, a thumbnail bitmap and an Activity; it holds no file
 * path.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.EventData;

public class ShareVideoToWeiboEvent extends EventData {
    public static final String ID = "ShareVideoToWeiboEvent";

    public String title;
    public Bitmap thumbnail;
    public Activity activity;

    public ShareVideoToWeiboEvent() {
        id = ID;
    }
}
