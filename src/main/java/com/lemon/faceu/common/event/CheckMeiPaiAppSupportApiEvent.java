/*
 * Event tagged with ID that carries an Activity and two flags, isSupported and isInstalled, both
 * false until something assigns them.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 检查美拍App是否支持API
 */
public class CheckMeiPaiAppSupportApiEvent extends EventData {

    public static final String ID = "CheckMeiPaiAppSupportAPIEvent";

    public boolean isSupported = false;

    public boolean isInstalled = false;

    public Activity activity;

    public CheckMeiPaiAppSupportApiEvent() {
        id = ID;
    }
}
