/*
 * Event tagged with ID that carries a file path, a title and an Activity, all assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

public class ShareVideoToMeiPaiEvent extends EventData {
    public static final String ID = "ShareVideoToMeiPaiEvent";

    public String filePath;
    public String title;
    public Activity activity;

    public ShareVideoToMeiPaiEvent() {
        id = ID;
    }
}
