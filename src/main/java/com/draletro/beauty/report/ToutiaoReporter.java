/*
 * Sends events to the AppLog SDK through AppLogNewUtils.onEventV3. String and object maps are
 * copied into a JSONObject with null values turned into empty strings, and JSON objects pass
 * through unchanged. initialize wires AppLog up with a config-update listener, an app identity, a
 * login module and an A/B event listener, and StatsReporter queues it before any event. When
 * AppLog reports a server SSID that differs from the one stored under config key 20231, six
 * global-store keys are reset to 0 and the new SSID is stored. Device and install IDs are then
 * synced from AppLog, and DeviceInfo header fields are pushed on login.
 */
package com.draletro.beauty.report;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.config2.VersionConfig;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.core.CompletionCallback;
import com.lemon.faceu.common.core.Module;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.compatibility.GpuInfo;
import com.lemon.faceu.common.event.AbversSetEvent;
import com.lemon.faceu.common.event.DeviceUpdateEvent;
import com.lemon.faceu.common.io.AssistQueryUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.ss.android.tea.common.AppContext;
import com.ss.android.tea.common.applog.AbtestConfig;
import com.ss.android.tea.common.applog.AppLog;
import com.ss.android.tea.common.lib.AppLogNewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日头条上报
 */

public class ToutiaoReporter extends AbstractReporter implements AbstractReporter.ReportLifecycle {

    private static final String TAG = "TouTiaoReportManager";
    public static final String SERVER_AB_VID_KEY = "serverABVid";
    public static final String SERVER_AB_INFO_EVENT = "qingyan_libra_serverab_info";
    /**
     * Set by initialize; updateHeaderInfo reads it, so it is null before initialize runs.
     */
    private Context mContext;

    /**
     * Reused across calls: each update overwrites the same keys, and this same map is both handed
     * to AppLog and returned.
     */
    private Map<String, Object> headerInfo = new HashMap<>();
    /**
     * null until the first SSID change, and removeResetKeys does nothing while it is null.
     */
    private Map<Integer, Boolean> pendingResetKeys = null;

    @Override
    protected void sendEvent(String eventId, Map<String, String> map, int duration) {

        JSONObject obj = new JSONObject();
        if (map != null && map.isEmpty() == false) {
            try {
                for (String key : map.keySet()) {
                    // Null values become "" so that every key is kept. For example, {a=null, b=1}
                    // becomes {"a":"","b":"1"}.
                    obj.put(key, map.get(key) == null ? "" : map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "report---> eventId:" + eventId + "\nargument:" + obj.toString() + "\n,du:" + duration);
        Logger.d(TAG, "-------------------------------------------------------------------------------------------------");

        AppLogNewUtils.onEventV3(eventId, obj);
    }

    @Override
    protected void sendEventSimple(String eventId, Map<String, String> map) {
        Logger.d(TAG, "TouTiaoReportManager report eventId:" + eventId + ",argument:" + map);
        // Duration 0 appears only in the log.
        sendEvent(eventId, map, 0);
    }

    @Override
    protected void sendEventJson(String eventId, JSONObject json) {
        // A null json throws here on toString before anything is sent.
        Logger.d(TAG, "report---> eventId:" + eventId + "\nargument:" + json.toString() + "\n");
        Logger.d(TAG, "-------------------------------------------------------------------------------------------------");
        AppLogNewUtils.onEventV3(eventId, json);
    }


    /**
     * Relies on mContext, so it is only meaningful after initialize; the login hook calls it. The
     * time spent in setHeaderInfo is logged.
     */
    public Map<String, Object> updateHeaderInfo() {
        Logger.d(TAG, "start set Header");
        headerInfo.put("gender", DeviceInfo.getGender());
        headerInfo.put("user_id", DeviceInfo.getUserId());
        headerInfo.put("auth_type", DeviceInfo.getAuthType());
        headerInfo.put("is_mobile_binded", DeviceInfo.isMobileBinded());
        headerInfo.put("contacts_uploaded", DeviceInfo.isContactsUploaded());
        headerInfo.put("is_old", DeviceInfo.isOld());
        headerInfo.put("abtest", DeviceInfo.getAbTest());
        headerInfo.put("faceu_openudid", DeviceInfo.getOpenUdid(mContext));

        GpuInfo gpuInfo = DeviceInfo.getGpuInfo(mContext);
        // Without GPU info, both GPU fields hold the string "null" instead of being left out.
        Object renderer = gpuInfo == null ? "null" : gpuInfo.renderer;
        headerInfo.put("GPU_renderer", renderer);

        Object throughput = gpuInfo == null ? "null" : Double.valueOf(gpuInfo.throughput);
        headerInfo.put("GPU_alus", throughput);
        long start = MiscUtil.getCurrentTimeMillis();
        AppLog.setHeaderInfo(headerInfo);
        long end = MiscUtil.getCurrentTimeMillis();
        Logger.logFormat(TAG, "*********************set toutiao report header time consuming = %d *************************************", end - start);

        return headerInfo;
    }


    @Override
    protected void sendEventMap(String eventId, HashMap<String, Object> map) {
        JSONObject obj = new JSONObject();
        if (!(map == null || map.isEmpty())) {
            try {
                for (String key : map.keySet()) {
                    obj.put(key, map.get(key) == null ? "" : map.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "report---> eventId:" + eventId + "\nargument:" + obj.toString());
        Logger.d(TAG, "-------------------------------------------------------------------------------------------------");
        AppLogNewUtils.onEventV3(eventId, obj);
    }

    @Override
    public void initialize(Context context) {
        mContext = context;
        //设置实验组信息改变回调
        AppLog.setConfigUpdateListener(configUpdateListener);
        AppLog.init(mContext, true, appContext);
        AppLog.activeUser(mContext);
        // Seeds the cached SSID from config key 20231, which is null if nothing was ever stored
        // there.
        AppCore.getInstance().setCachedValue(AppCore.getInstance().getConfigStore().getString(20231, null));//全局存储每次更新device信息的ssid

        final String MODULE_NAME = "appLog";
        AppCore.getInstance().registerModule(MODULE_NAME, new Module() {

            @Override
            public void onLogin(CompletionCallback callback) {
                // On each login, AppLog gets the user id and the header fields are refreshed;
                // onRefresh does nothing.
                AppLog.setUserUniqueID(AppCore.getInstance().getLoginInfo().getUid());
                updateHeaderInfo();
            }

            @Override
            public void onRefresh() {

            }

        });

        // abTestListener re-reports each AbversSetEvent as qingyan_libra_serverab_info through
        // StatsReporter, so the send goes through the report thread's default path.
        EventBus.getInstance().addListener("AbversSetEventextends", abTestListener);
        // Debug mode turns on only when the queried value is exactly "true".
        AppLog.setDebug("true".equals(AssistQueryUtil.queryValue("beauty_pref_key_enable_report_debug")));
    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    private EventListener abTestListener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            if (event instanceof AbversSetEvent) {
                Map<String, String> map = new HashMap<>(1);
                map.put(SERVER_AB_VID_KEY, ((AbversSetEvent) event).content);
                StatsReporter.reportMap(SERVER_AB_INFO_EVENT, map);
            }
            // Returns false for every event, including those it reports.
            return false;
        }
    };

    private AppLog.ConfigUpdateListener configUpdateListener = new AppLog.ConfigUpdateListener() {
        @Override
        public void onConfigUpdate() {
            // While AppLog has no server SSID, everything is skipped, including the device-id
            // sync. For example, stored null with server "x" resets keys and stores "x", while
            // stored "x" with server "x" only stores the value and syncs.
            String ssid = AppCore.getInstance().getConfigStore().getString(20231, null);
            if (StringUtils.isNullOrEmpty(AppLog.getServerSSID())) {
                return;
            }
            if (ssid == null || (ssid != null && !ssid.equals(AppLog.getServerSSID()))) {
                Logger.i(TAG, "reset ,mCacheSsid is " + ssid + "");
                initResetKeys();
                resetAbTestSettings();
            }
            Logger.i(TAG, "cache ssid is " + ssid + ",current ssid id" + AppLog.getServerSSID() + "");
            AppCore.getInstance().setCachedValue(AppLog.getServerSSID());
            // Persists the SSID so the next comparison uses it.
            AppCore.getInstance().getConfigStore().setString(20231, AppCore.getInstance().getCachedValue());
            syncDeviceId();
        }
    };

    private void setExternalVersions(String versionABIds) {
        AbtestConfig.setExternalVersions(versionABIds);
    }

    /**
     * The identity AppLog receives at init: the flavor tag as the name, the channel constant, and
     * the version code as the aid.
     */
    private AppContext appContext = new AppContext() {
        @Override
        public String getAppName() {
            return VersionConfig.getFlavorTag();
        }

        @Override
        public String getChannel() {
            return StoragePaths.CHANNEL;
        }

        @Override
        public int getAid() {
            return VersionConfig.getVersionCode();
        }
    };


    /**
     * Adopts AppLog's device and install IDs when the app has no device ID, or when AppLog's is
     * non-empty and different. A DeviceUpdateEvent is posted before the IDs change. An empty inner
     * ID still triggers this even if AppLog's ID is also empty.
     */
    public static void syncDeviceId() {
        String innerDeviceId = AppCore.getInstance().getDeviceId();
        String outerDeviceId = AppLog.getServerDeviceId();
        if (TextUtils.isEmpty(innerDeviceId) || ((!TextUtils.isEmpty(outerDeviceId)) && !innerDeviceId.equals(outerDeviceId))) {
            EventBus.getInstance().post(new DeviceUpdateEvent());
            AppCore.getInstance().setDeviceId(AppLog.getServerDeviceId());
            AppCore.getInstance().setInstallId(AppLog.getInstallId());
        }

        if (!TextUtils.isEmpty(outerDeviceId)) {
            Logger.i(TAG, "setBuglyUserId = " + outerDeviceId + "");
        }
    }

    private void resetAbTestSettings() {
        // Sets every key marked true to 0. It is only called right after initResetKeys, so the map
        // is non-null here.
        for (Map.Entry<Integer, Boolean> entry : pendingResetKeys.entrySet()) {
            Integer key = entry.getKey();
            boolean reset = entry.getValue();
            if (reset) {
                AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(key, 0);
            }
        }
    }

    private void initResetKeys() {
        // Replaces any earlier map, so keys that removeResetKeys removed come back on every SSID
        // change.
        pendingResetKeys = new HashMap<>();
        pendingResetKeys.put(20204, true);
        pendingResetKeys.put(20214, true);
        pendingResetKeys.put(20210, true);
        pendingResetKeys.put(20213, true);
        pendingResetKeys.put(20205, true);
        pendingResetKeys.put(20215, true);
    }

    public void removeResetKeys(int key1, int key2) {
        // Acts only when both keys are still pending; it then zeroes both and removes them. If
        // only one is present, nothing changes.
        if (pendingResetKeys != null && pendingResetKeys.containsKey(key1) && pendingResetKeys.containsKey(key2)) {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(key1, 0);
            AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(key2, 0);
            pendingResetKeys.remove(key1);
            pendingResetKeys.remove(key2);
        }

    }
}
