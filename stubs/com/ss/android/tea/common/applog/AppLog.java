// Stand-in for the analytics SDK (not served). Nothing leaves the machine: init keeps what it is given,
// events are kept in memory (see AppLogNewUtils), and the server ids stay empty, as before a first
// registration. After init the config-update listener is told once, as the SDK does after its config
// fetch.
package com.ss.android.tea.common.applog;

import android.content.Context;

import com.ss.android.tea.common.AppContext;

import java.util.HashMap;
import java.util.Map;

public class AppLog {

    public interface ConfigUpdateListener {
        void onConfigUpdate();
    }

    private static ConfigUpdateListener configUpdateListener;
    private static AppContext appContext;
    private static final Map<String, Object> headerInfo = new HashMap<>();
    private static String userUniqueId;
    private static boolean debug;

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        configUpdateListener = listener;
    }

    public static void init(Context context, boolean isMainProcess, AppContext appInfo) {
        appContext = appInfo;
        if (configUpdateListener != null) {
            configUpdateListener.onConfigUpdate();
        }
    }

    public static void activeUser(Context context) {
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void setHeaderInfo(Map<String, Object> info) {
        synchronized (headerInfo) {
            headerInfo.clear();
            if (info != null) {
                headerInfo.putAll(info);
            }
        }
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static String getServerSSID() {
        return "";
    }

    public static String getServerDeviceId() {
        return "";
    }

    public static String getInstallId() {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
