/*
 * Supplies build channel settings, preferring a JSON block embedded in the installed APK and
 * falling back to the ss.properties asset when that block is absent or lacks a non-empty channel.
 * A lazily created singleton reads both sources once, in its constructor. The typed getters all go
 * through lookup. Lookup uses the APK JSON whenever it was read, and it returns null if anything
 * fails. Each getter returns the caller's default when the value is missing or of another type.
 */
package com.lemon.faceu.common.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 读取ss.properties
 */
public class ChannelProperties {

    public static final String CHANNEL_KEY = "channel";
    public static final String RELEASE_BUILD_KEY = "release_build";
    private static final String TAG = "TtProperties";
    private static final String PROPERTIES_FILE = "ss.properties";
    private static volatile ChannelProperties instance = null;
    private Properties properties = new Properties();
    private JSONObject channelInfo;

    /**
     * A failure here is only printed. It leaves channelInfo null or properties empty, so lookups
     * then yield defaults.
     */
    private ChannelProperties(Context ctx) {
        try {
            channelInfo = readChannelInfo(ctx);
            properties.load(ctx.getApplicationContext().getAssets().open(PROPERTIES_FILE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject readChannelInfo(Context context) {
        try {
            String apkPath = getApkPath(context);
            // channel info is stored in the APK under this block id
            String str = ApkBlockReader.readValue(apkPath, 0x71777777);
            if (TextUtils.isEmpty(str)) {
                Logger.d(TAG, "apk channel info is null");
                return null;
            }

            JSONObject jsonObject = new JSONObject(str);
            // A block without a non-empty channel is discarded, so the properties file is used
            // instead.
            if (!hasChannel(jsonObject)) {
                return null;
            }
            Logger.d(TAG, jsonObject.toString());
            return jsonObject;
        } catch (Throwable th) {
            Logger.error(TAG, th.getMessage(), th);
            return null;
        }
    }

    private boolean hasChannel(JSONObject jsonObject) {
        try {
            String channel = jsonObject.getString(CHANNEL_KEY);
            return !TextUtils.isEmpty(channel);
        } catch (Throwable th) {
            Logger.error(TAG, th.getMessage(), th);
            return false;
        }
    }

    /**
     * Double-checked locking on the volatile field; the context passed on later calls is ignored.
     */
    public static ChannelProperties getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ChannelProperties.class) {
                if (instance == null) {
                    instance = new ChannelProperties(ctx);
                }
            }
        }

        return instance;
    }

    private Object lookup(String key) {
        try {
            // Once channelInfo exists, keys missing from it are not looked up in the properties.
            // JSONObject.get throws for a missing key, and the catch turns that into null.
            if (channelInfo != null)
                return channelInfo.get(key);
            else
                return properties.containsKey(key) ? properties.get(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getString(String key, String defaultVal) {
        Object val = lookup(key);

        if (!(val instanceof String)) {
            return defaultVal;
        }

        return (String) val;
    }

    public int getInt(String key, int defaultVal) {
        Object val = lookup(key);

        // Values loaded by Properties are strings, so getInt and getBoolean fall back to the
        // default for them. Only JSON values parsed as Integer or Boolean get through.
        if (!(val instanceof Integer)) {
            return defaultVal;
        }

        return (Integer) val;
    }

    public Boolean getBoolean(String key, Boolean defaultVal) {
        Object val = lookup(key);

        if (!(val instanceof Boolean)) {
            return defaultVal;
        }

        return (Boolean) val;
    }

    public Object get(String key) {
        return lookup(key);
    }

    /**
     * Returns the installed APK's path, or null when no ApplicationInfo is available or reading it
     * throws.
     */
    private String getApkPath(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }

            return applicationInfo.sourceDir;
        } catch (Throwable ignored) {

        }
        return null;
    }
}
