/*
 * Wraps a SharedPreferences instance supplied by a subclass. It offers typed getters with fixed
 * fallbacks, and typed putters that hand back an uncommitted Editor.
 */
package com.lemon.faceu.common.prefs;

import android.content.SharedPreferences;

import java.util.Set;

public abstract class BasePrefs {
    /**
     * Must be assigned by the subclass before any accessor runs, because every method uses it
     * directly.
     */
    protected SharedPreferences prefs;

    /**
     * Each put method opens a fresh Editor and returns it unsaved, so the caller must call apply
     * or commit on the result or the value is never stored.
     */
    protected android.content.SharedPreferences.Editor putInt(String key, int value) {
        return prefs.edit().putInt(key, value);
    }

    protected android.content.SharedPreferences.Editor putString(String key, String value) {
        return prefs.edit().putString(key, value);
    }

    public android.content.SharedPreferences.Editor putBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value);
    }

    public android.content.SharedPreferences.Editor putLong(String key, long value) {
        return prefs.edit().putLong(key, value);
    }

    public android.content.SharedPreferences.Editor putStringSet(String key, Set<String> value) {
        return prefs.edit().putStringSet(key, value);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * The single-argument getters fall back to 0, an empty string, false or 0f when the key is
     * absent.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0);
    }
}
