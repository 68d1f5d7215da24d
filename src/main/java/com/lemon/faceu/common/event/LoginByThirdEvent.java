/*
 * Event tagged with ID that carries an Activity, a request code and a type; type stays 0, which
 * equals TYPE_FIRST, unless assigned.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 第三方登录
 */
public class LoginByThirdEvent extends EventData {

    public static final String ID = "LoginByThirdEvent";

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public Activity activity;
    public int type;
    public int requestCode;

    public LoginByThirdEvent() {
        id = ID;
    }
}
