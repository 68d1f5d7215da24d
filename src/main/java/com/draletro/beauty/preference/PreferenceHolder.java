/*
 * Keeps one holder per preferences name in a static map, and each holder wraps the store that
 * PrefsStore.getInstanceNamed gives for that name, built with the application context from
 * AppCore. getDefault and getDefaultPrefs both go through getInstance with a fixed name.
 */
package com.draletro.beauty.preference;

import com.lemon.faceu.common.core.AppCore;

import java.util.HashMap;
import java.util.Map;

public class PreferenceHolder {
    private static final int INITIAL_CAPACITY = 2;
    private static final String DEFAULT_NAME = "defalut_pres";
    private static Map<String,PreferenceHolder> instances = new HashMap<>(INITIAL_CAPACITY);

    private PrefsStore prefs;

    public static PreferenceHolder getInstance(String prefsName)
    {
        // The first request for a name builds the holder, and later requests return that same
        // holder, so the constructor's store lookup runs once per name.
        if(!instances.containsKey(prefsName))
            instances.put(prefsName,new PreferenceHolder(prefsName));

        return instances.get(prefsName);
    }

    public static PreferenceHolder getDefault()
    {
        return getInstance(DEFAULT_NAME);
    }

    public static PrefsStore getDefaultPrefs()
    {
        return getDefault().prefs;
    }


    private PreferenceHolder(String prefsName)
    {
        prefs = PrefsStore.getInstanceNamed(AppCore.getInstance().getContext().getApplicationContext(),prefsName);
    }

    public PrefsStore getPrefs() {
        return prefs;
    }
}
