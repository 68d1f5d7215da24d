/*
 * Periodically uploads device identification and receives a compatibility config string in return.
 * checkUpdate starts an upload only when none is running and at least an hour has passed since the
 * timestamp in config-store key 3. On success the timestamp and the returned values (key 2) are
 * stored, CompatConfig is reloaded and an event is posted. On failure the timestamp is back-dated
 * so the next check passes after one minute.
 */
package com.lemon.faceu.common.compatibility;

import android.os.Build;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.UpdateDeviceInfoEvent;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDeviceInfoManager {
    static final String TAG = "UpdateDeviceInfoManager";

    static final long updateIntervalMs = 1 * 60 * 60 * 1000;//1 hour
    static final long retryDelayMs = 1 * 60 * 1000;//1 minute
    /**
     * Stops checkUpdate from starting a second request; both callbacks clear it.
     */
    static boolean updating = false;

    public static void checkUpdate() {
        if (updating) {
            return;
        }

        long lastUpdate = AppCore.getInstance().getConfigStore().getLong(3, 0);
        Logger.d(TAG, "lastUpdate: " + MiscUtil.formatDateTime(lastUpdate / 1000));
        Logger.d(TAG, "current: " + MiscUtil.formatDateTime(System.currentTimeMillis() / 1000));
        // For example, a last update 30 minutes ago gives 1,800,000 < 3,600,000, so the check
        // returns.
        if (System.currentTimeMillis() - lastUpdate < updateIntervalMs) {
            return;
        }

        updating = true;

        DeviceInfoUploader uploader = new DeviceInfoUploader();
        uploader.start();
    }

    static class DeviceInfoUploader implements HttpScene.Callback {

        public void start() {
            Map<String, Object> params = new HashMap<>();
            params.put("uid", AppCore.getInstance().getLoginInfo().getUid());
            params.put("token", AppCore.getInstance().getLoginInfo().getToken());
            params.put("manufacture", DeviceInfo.getManufacturer());
            params.put("model", DeviceInfo.getModel());
            params.put("version_release", Build.VERSION.RELEASE);
            params.put("version_incremental", Build.VERSION.INCREMENTAL);
            params.put("display", Build.DISPLAY);

            final HttpScene scene = new HttpScene(ApiUrls.androidConfigUrl, params, null);
            AppCore.getInstance().getSceneQueue().startScene(scene, this);
            Logger.i(TAG, "start update device info");
        }

        @Override
        public void onSuccess(HttpScene scene, JSONObject responseJson) {
            updating = false;
            // A missing "data" object or "values" string goes to onFailure, which clears the flag
            // and schedules the short retry.
            String values = "";
            try {
                JSONObject data = responseJson.getJSONObject("data");
                values = data.getString("values");
            } catch (Exception e) {
                Logger.e(TAG, "get data failed, " + e.getMessage());
                onFailure(scene, responseJson);
                return;
            }

            //notify success
            Logger.i(TAG, "update success, " +
                    "time: " + System.currentTimeMillis() +
                    " values: " + values);

            // The values are stored before loadDeviceInfo runs because that method reads them from
            // the store, though a non-empty key 1 still takes priority over them.
            AppCore.getInstance().getConfigStore().setLong(3, System.currentTimeMillis());
            AppCore.getInstance().getConfigStore().setString(2, values);
            CompatConfig.loadDeviceInfo();
            EventBus.getDefault().post(new UpdateDeviceInfoEvent());
            return;
        }

        @Override
        public void onFailure(HttpScene scene, JSONObject responseJson) {
            updating = false;
            //notify failed
            Logger.i(TAG, "update failed, time: " + System.currentTimeMillis());
            // Stores now − 3,600,000 + 60,000, so the elapsed-time test in checkUpdate passes
            // 60,000 ms after this failure.
            AppCore.getInstance().getConfigStore().setLong(3, System.currentTimeMillis() - updateIntervalMs + retryDelayMs);
            return;
        }
    }
}
