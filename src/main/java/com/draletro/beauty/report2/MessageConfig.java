/*
 * Lazily created singleton that serves as the app log library's config-update listener. It keeps
 * the application context and only logs when a config update arrives.
 */
package com.draletro.beauty.report2;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;
import com.ss.android.tea.common.applog.AppLog;

public class MessageConfig implements AppLog.ConfigUpdateListener {
    private static final String TAG = "MessageConfig";

    private static MessageConfig sInstance;

    private Context mContext;

    public static MessageConfig getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new MessageConfig(context);
        }
        return sInstance;
    }

    private MessageConfig(Context context) {
        // Keeping the application context rather than the one passed in stops the singleton from
        // holding an Activity for the life of the process.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onConfigUpdate() {
        Logger.d(TAG, "onConfigUpdate() called");
    }
}
