/*
 * A PreferenceFragment with no behaviour of its own; it holds a log tag and a callback type that
 * reports a success flag together with a JSON config.
 */
package com.draletro.beauty.settings;

import android.preference.PreferenceFragment;

import org.json.JSONObject;

public class SceneCallbacks extends PreferenceFragment {

    final static String TAG = "SettingsPrefFragment";

    public interface ConfigResultCallback {
        void onResult(boolean success, JSONObject config);
    }

}
