/*
 * Store for entity JSON strings: an in-memory map in front of default preferences, with every save
 * written to both.
 */
package com.draletro.beauty.abtest;

import android.support.annotation.NonNull;

import com.draletro.beauty.preference.PreferenceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * AbValue相关cache持久话
 *
 */
class AbValueCache {

    private Map<String, String> values = new HashMap<>();

    String getValue(@NonNull String key) {
        // Checks memory first; a miss falls back to preferences without filling the map.
        String result = values.get(key);
        if (result != null) {
            return result;
        }

        String value = PreferenceHolder.getDefaultPrefs().getString(key);

        return value;
    }


    void saveValue(@NonNull String key, @NonNull String value) {
        values.put(key, value);
        PreferenceHolder.getDefaultPrefs().putString(key, value);
    }


    /**
     * Static so the manager's constructor can read preferences directly by experiment name,
     * bypassing the in-memory map.
     */
    static String lookupSymbol(@NonNull String abLibName) {
        return PreferenceHolder.getDefaultPrefs().getString(abLibName);
    }

}
