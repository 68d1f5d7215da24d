package com.lemon.faceu.common.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.core.AppCore;

/**
 * Settings the server hands out (string values by key), kept in the "settings" preferences.
 */
public final class SettingStore {
    private SettingStore() {
    }

    /**
     * This is a separate "settings" file, not the default preferences that PreferenceUtils reads.
     * It needs AppCore initialized, which getValue checks first.
     */
    private static SharedPreferences prefs() {
        return AppCore.getInstance().getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** null when the app core is not up yet or the key is not set. */
    public static String getValue(String key) {
        return AppCore.isInitialized() ? prefs().getString(key, null) : null;
    }
}
