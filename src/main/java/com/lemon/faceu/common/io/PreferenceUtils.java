package com.lemon.faceu.common.io;

import android.preference.PreferenceManager;

import com.lemon.faceu.common.core.AppCore;

/**
 * Reads the app's default shared preferences (the settings a developer or tester changes).
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /** null when the key is not set or the app core is not up yet. */
    public static String getString(String key) {
        // AppCore supplies the context, so before init there is nothing to read and null is
        // returned.
        if (!AppCore.isInitialized()) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(AppCore.getInstance().getContext()).getString(key, null);
    }
}
