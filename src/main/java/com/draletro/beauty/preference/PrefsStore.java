package com.draletro.beauty.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper over one SharedPreferences file. Every write ends in apply(), so readers see the new
 * value at once while the disk write happens asynchronously.
 */
public class PrefsStore {
    private static PrefsStore instance;
    private static final Map<String, PrefsStore> namedInstances = new HashMap<>();
    private final SharedPreferences sharedPrefs;
    private static final String EMPTY_VALUE = "";
    private static final String DEFAULT_PREFS_NAME = "preferences";
    private static final String LENGTH_SUFFIX = "_length";

    /**
     * Sentinels returned by the getters without a default when the key is absent. A stored -1 (or
     * false) reads the same as a missing key, so use contains() or the WithDefault variants when
     * that matters.
     */
    private static final int INVALID_INT = -1;
    private static final double INVALID_DOUBLE = -1;
    private static final float INVALID_FLOAT = -1;
    private static final long INVALID_LONG = -1;
    private static final boolean DEFAULT_BOOLEAN = false;

    /**
     * get the named preferences
     * @param context the context to build
     * @param name the preferences name to get
     */
    private PrefsStore(@NonNull Context context, @NonNull String name) {
        sharedPrefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * get default preferences
     * @param context the context
     */
    private PrefsStore(@NonNull Context context) {
        sharedPrefs = context.getApplicationContext().getSharedPreferences(DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * get instance and make sure prefs has been inited
     * @param context the context
     * @return the default prefs instance
     */
    public static PrefsStore getInstance(@NonNull Context context)
    {
        // Created lazily on the first call. Later calls return the same instance and ignore the
        // context passed.
        if(instance==null)
            instance = new PrefsStore(context);

        return instance;
    }

    /**
     * renew prefs
     * @param context the context
     * @param force if force to renew(true -> always creates a new instance;false-> returns the current instance unchanged)
     * @return the default prefs instance
     */
    public static PrefsStore renewInstance(@NonNull Context context,boolean force)
    {
        // With force false this returns whatever instance exists, which is null if none has been
        // created yet.
        if(force)
            instance = new PrefsStore(context);

        return instance;
    }

    /**
     * get instance and make sure prefs has been inited
     * @param context the context
     * @param name the prefs name
     * @return the named prefs instance
     */
    public static PrefsStore getInstanceNamed(@NonNull Context context,@NonNull String name)
    {
        PrefsStore store = namedInstances.get(name);
        if(store==null) {
            store = new PrefsStore(context,name);
            namedInstances.put(name, store);
        }

        return store;
    }

    /**
     * renew prefs
     * @param context the context
     * @param name the prefs name
     * @param force if force to renew(true -> always creates a new instance;false-> returns the current instance unchanged)
     * @return the named prefs instance
     */
    public static PrefsStore renewInstanceNamed(@NonNull Context context, @NonNull String name, boolean force)
    {
        if(force)
            instance = new PrefsStore(context,name);

        return instance;
    }

    /**
     * get String
     * @param key the key
     * @return the value under key
     */
    public String getString(String key)
    {
        return sharedPrefs.getString(key,EMPTY_VALUE);
    }

    /**
     * get String with default value
     * @param key the key
     * @param defValue the default value
     * @return the value under key
     */
    public String getStringWithDefault(String key,String defValue)
    {
        return sharedPrefs.getString(key,defValue);
    }

    /**
     * put String
     * @param key the key
     * @param value the value
     */
    public void putString(String key, String value)
    {
        sharedPrefs.edit().putString(key,value).apply();
    }

    /**
     * get int
     * @param key the key
     * @return the value under key
     */
    public int getInt(String key)
    {
        return  sharedPrefs.getInt(key,INVALID_INT);
    }

    /**
     * get int with default value
     * @param key the key
     * @param defValue the default value
     * @return the value under key
     */
    public int getIntWithDefault(String key,int defValue)
    {
        return sharedPrefs.getInt(key,defValue);
    }

    /**
     * put int
     * @param key the key
     * @param value the value
     */
    public void putInt(String key, int value)
    {
        sharedPrefs.edit().putInt(key,value).apply();
    }

    /**
     * get double
     * @param key the key
     * @return the value under key
     */
    public double getDouble(String key)
    {
        // SharedPreferences has no double type. The contains check is needed because the -1 long
        // sentinel decodes to NaN, not -1.0.
        if (!contains(key))
            return INVALID_DOUBLE;

        return Double.longBitsToDouble(getLong(key));
    }

    /**
     * get double with default value
     * @param key the key
     * @param defValue the default value
     * @return the value under key
     */
    public double getDoubleWithDefault(String key,double defValue)
    {
        if (!contains(key))
            return defValue;

        return Double.longBitsToDouble(getLong(key));
    }

    /**
     * put double
     * @param key the key
     * @param value the value
     */
    public void putDouble(String key, double value)
    {
        // Stores the exact 64-bit pattern in a long. For example, 1.0 is kept as
        // 0x3FF0000000000000, so reading this key with getLong returns those bits, not 1.
        putLong(key,Double.doubleToRawLongBits(value));
    }

    /**
     * get float
     * @param key the key
     * @return the value under key
     */
    public float getFloat(String key)
    {
        return sharedPrefs.getFloat(key,INVALID_FLOAT);
    }

    /**
     * get float with default value
     * @param key the key
     * @param defValue the default value
     * @return the value under key
     */
    public float getFloatWithDefault(String key,float defValue)
    {
        return sharedPrefs.getFloat(key,defValue);
    }

    /**
     * put float
     * @param key the key
     * @param value the value
     */
    public void putFloat(String key, float value)
    {
        sharedPrefs.edit().putFloat(key,value).apply();
    }

    /**
     * get long
     * @param key the key
     * @return the value under key
     */
    public long getLong(String key)
    {
        return sharedPrefs.getLong(key,INVALID_LONG);
    }

    /**
     * get long with default value
     * @param key the key
     * @param defValue the default value
     * @return the value under key
     */
    public long getLongWithDefault(String key,long defValue)
    {
        return sharedPrefs.getLong(key,defValue);
    }

    /**
     * put long
     * @param key the key
     * @param value the value
     */
    public void putLong(String key, long value)
    {
        sharedPrefs.edit().putLong(key,value).apply();
    }

    /**
     * get boolean
     * @param key the key
     * @return the value under key
     */
    public boolean getBoolean(String key)
    {
        return sharedPrefs.getBoolean(key,DEFAULT_BOOLEAN);
    }

    /**
     * get boolean with default value
     * @param key the key
     * @param defValue the default value
     * @return the value under key
     */
    public boolean getBooleanWithDefault(String key,boolean defValue)
    {
        return sharedPrefs.getBoolean(key,defValue);
    }

    /**
     * put boolean
     * @param key the key
     * @param value the value
     */
    public void putBoolean(String key, boolean value)
    {
        sharedPrefs.edit().putBoolean(key,value).apply();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void putStringSet(String key, Set<String> stringSet) {
        // Before API 11, SharedPreferences cannot hold string sets, so they are spread over
        // indexed keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sharedPrefs.edit().putStringSet(key, stringSet).apply();
        } else {
            putStringSetLegacy(key, stringSet);
        }
    }

    /**
     * Legacy layout: key_length holds the count and key[0]..key[n-1] hold the elements in
     * iteration order. For example, a 2-element set replacing a 4-element one writes key_length=2,
     * key[0] and key[1], then removes key[2] and key[3]. Each write is a separate apply(), so the
     * update is not atomic.
     */
    public void putStringSetLegacy(String key,Set<String> stringSet) {
        int oldStringSetLength = 0;
        if (sharedPrefs.contains(key + LENGTH_SUFFIX)) {
            oldStringSetLength =getInt(key + LENGTH_SUFFIX);
        }
        putInt(key + LENGTH_SUFFIX, stringSet.size());
        int i = 0;
        for (String value : stringSet) {
            putString(key + "[" + i + "]", value);
            i++;
        }
        // Drops the element keys left over from a longer earlier set, so a later read never sees
        // stale entries.
        for (; i < oldStringSetLength; i++) {
            remove(key + "[" + i + "]");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getStringSet(String key, Set<String> defValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return sharedPrefs.getStringSet(key, defValue);
        } else {
            return getStringSetLegacy(key, defValue);
        }
    }

    public Set<String> getStringSetLegacy(String key, Set<String> defValue) {
        // If there is no length key, no legacy set was stored, so the caller's default is
        // returned.
        if (!contains(key + LENGTH_SUFFIX))
            return defValue;

        int stringSetLength = 0;
        // LinkedHashSet keeps the stored index order. A missing element key reads as the empty
        // string, and equal values collapse into one entry.
        Set<String> stringSet = new LinkedHashSet<>();
        stringSetLength = getInt(key +LENGTH_SUFFIX);
        // A negative stored length gives an empty set, not the default.
        if (stringSetLength >= 0) {
            for (int i = 0; i < stringSetLength; i++) {
                stringSet.add(getString(key +"[" + i + "]"));
            }
        }
        return stringSet;
    }

    /**
     * Removes the plain key and, if a legacy set was stored under this name, its length key and
     * each element key.
     */
    public void remove(String keyName) {
        if(contains(keyName+LENGTH_SUFFIX))
        {
            int length = getInt(keyName+LENGTH_SUFFIX);
            // With a negative length, the length key and element keys are left in place.
            if(length>=0)
            {
                sharedPrefs.edit().remove(keyName + LENGTH_SUFFIX).apply();
                for(int i=0;i<length;i++)
                {
                    sharedPrefs.edit().remove(keyName + "[" + i + "]").apply();
                }
            }
        }

        sharedPrefs.edit().remove(keyName).apply();
    }

    public boolean contains(String key) {
        return sharedPrefs.contains(key);
    }

    public void clear() {
        // Clears every key in this file, not just keys written through this class.
        sharedPrefs.edit().clear().apply();
    }
}
