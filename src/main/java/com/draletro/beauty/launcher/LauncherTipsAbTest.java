/*
 * Caches an A/B config value from AbtestConfig in the multi-process "data" preferences under
 * "launcher_tips_abtest" and reads it back later. readLauncherTipsAbTest returns 1 until
 * cacheLauncherTipsAbTest has stored a value.
 */
package com.draletro.beauty.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.sdk.utils.Logger;
import com.ss.android.tea.common.applog.AbtestConfig;

public class LauncherTipsAbTest {
    public static final String TAG = "a";

    public static int cacheLauncherTipsAbTest(Context context) {
        int value = AbtestConfig.getConfig("android_redpoint_user_call", Integer.valueOf(1)).intValue();
        Logger.logFormat(TAG, "value = %d", value);
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS).edit();
        editor.putInt("launcher_tips_abtest", value);
        // apply writes to disk asynchronously, so this method returns before the write finishes.
        editor.apply();
        return value;
    }

    public static int readLauncherTipsAbTest(Context context) {
        return context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS).getInt("launcher_tips_abtest", 1);
    }
}
