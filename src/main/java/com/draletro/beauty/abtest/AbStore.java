/*
 * Static helpers for the A/B module: an empty-string test, fastjson parsing into an entity class,
 * and the time of the last response kept in default preferences.
 */
package com.draletro.beauty.abtest;

import com.alibaba.fastjson.JSON;
import com.draletro.beauty.preference.PreferenceHolder;

class AbStore {

    public static final String LAST_REQUEST_TIME_KEY = "request_ab_lib_time";

    static boolean isNotEmpty(String value) {
        return value != null && !value.equals("");
    }

    static AbEntity parseEntity(Class<? extends AbEntity> classType, String value) {
        return JSON.parseObject(value, classType);
    }

    /**
     * Stores epoch milliseconds, which RefreshPolicy compares against the current time.
     */
    static void saveRequestTime() {
        PreferenceHolder.getDefaultPrefs()
                .putLong(LAST_REQUEST_TIME_KEY, System.currentTimeMillis());
    }

    static long getRequestTime() {
        return PreferenceHolder.getDefaultPrefs()
                .getLong(LAST_REQUEST_TIME_KEY);
    }

}
