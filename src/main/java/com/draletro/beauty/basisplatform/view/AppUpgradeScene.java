/*
 * Asks the server for the global configuration and routes the upgrade part of the answer.
 * requestUpgrade stores the type bits, builds a JSON body with a cts list, holding one upgrade
 * item only when a mask bit is set, plus the login uid and token, and queues an HttpScene with
 * this object as callback. onSuccess walks data, config_map, upgrade and cd; the cd object goes to
 * the listener when one is set, else to UpgradeManager.onUpgradeInfo. Failure paths, including
 * onFailure, report false with a null config to the listener. The listener is read only inside the
 * callbacks, so it must be set before the response arrives.
 */
package com.draletro.beauty.basisplatform.view;

import android.text.TextUtils;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求升级配置的 HttpScene 回调
 */

public final class AppUpgradeScene implements HttpScene.Callback {
    private static final String TAG = "HttpSceneAppUpgrade";

    /**
     * 升级请求的类型位掩码
     */
    public static final int UPGRADE_TYPE_MASK = (0x01 << 8) | (0x01 << 9);

    /** 请求的类型位 */
    int mType = 0;

    /**
     * Optional; when null, upgrade data goes to UpgradeManager and failures are only logged.
     */
    private AppUpgradeAct.UpgradeResultListener upgradeListener;

    /**
     * mType stays on the instance because onSuccess tests it again, so a second request on the
     * same instance before the first answers changes how the first response is read.
     */
    public void requestUpgrade(int type) {
        mType = type;

        JSONObject js = new JSONObject();
        try {
            JSONArray items = new JSONArray();

            // The mask is bits 8 and 9, 0x100 | 0x200 = 0x300; type 0x100 or 0x300 adds the
            // upgrade item, while type 0x01 sends an empty cts array.
            if ((mType & UPGRADE_TYPE_MASK) != 0) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("ct", "upgrade");
                jsonItem.put("cv", 0);

                items.put(jsonItem);
            }
            js.put("cts", items);
            // Without login info, or with an empty uid or token, empty strings are sent so both
            // keys are still present in the body.
            if (null == AppCore.getInstance().getLoginInfo()) {
                js.put("uid", "");
                js.put("token", "");
            } else {
                String uid = AppCore.getInstance().getLoginInfo().getUid();
                String tk = AppCore.getInstance().getLoginInfo().getToken();
                js.put("uid", TextUtils.isEmpty(uid) ? "" : uid);
                js.put("token", TextUtils.isEmpty(tk) ? "" : tk);
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the request below is still sent with whatever fields
            // were added before it.
            Logger.e(TAG, "gen datas error %s", e.toString());
        }

        HttpScene commonConfig = new HttpScene(ApiUrls.globalConfigUrl, js, null);

        // The scene queue delivers the outcome to onSuccess or onFailure of this object.
        AppCore.getInstance().getSceneQueue().startScene(commonConfig, this);
    }

    @Override
    public void onSuccess(HttpScene httpScene, JSONObject jsonObj) {
        // Each missing level (data, config_map, upgrade, cd) logs a scene failure and reports
        // false to the listener. These returns also skip the config store flush.
        JSONObject jsonData = jsonObj.optJSONObject("data");
        if (null == jsonData) {
            Logger.e(TAG, "can't get data obj");
            Logger.e(TAG, "onSceneFailed");
            if (upgradeListener != null) {
                upgradeListener.onUpgradeResult(false, null);
            }
            return ;
        }
        Logger.d(TAG, jsonData.toString());
        // The ret field is only logged and does not decide success.
        Logger.v(TAG, "scene ret %s", jsonData.optString("ret", ""));
        jsonData = jsonData.optJSONObject("config_map");
        if (null == jsonData) {
            Logger.e(TAG, "can't get config_map");
            Logger.e(TAG, "onSceneFailed");
            if (upgradeListener != null) {
                upgradeListener.onUpgradeResult(false, null);
            }
            return ;
        }

        JSONObject tmpObj;

        // When no upgrade bit was requested, the listener hears nothing and only the config store
        // is flushed.
        if ((mType & UPGRADE_TYPE_MASK) != 0) {
            tmpObj = jsonData.optJSONObject("upgrade");
            if (null == tmpObj) {
                Logger.e(TAG, "can't get upgrade");
                Logger.e(TAG, "onSceneFailed");
                if (upgradeListener != null) {
                    upgradeListener.onUpgradeResult(false, null);
                }
                return ;
            }

            Logger.d(TAG, "upgrade:" + tmpObj.toString());
            // The cd object inside upgrade is what the listener or UpgradeManager receives.
            tmpObj = tmpObj.optJSONObject("cd");
            if (null == tmpObj) {
                Logger.e(TAG, "can't get appCfg cd");
                Logger.e(TAG, "onSceneFailed");
                if (upgradeListener != null) {
                    upgradeListener.onUpgradeResult(false, null);
                }
                return ;
            }

            // A listener replaces the default handling: while one is set,
            // UpgradeManager.onUpgradeInfo is not called.
            if (upgradeListener == null) {
                UpgradeManager.onUpgradeInfo(tmpObj);
            } else {
                upgradeListener.onUpgradeResult(true, tmpObj);
            }
        }

        // Reached only when data and config_map exist and, if upgrade was requested, cd was found
        // as well.
        AppCore.getInstance().getConfigStore().flush();
    }

    @Override
    public void onFailure(HttpScene httpScene, JSONObject jsonObj) {
        // The response body is ignored; only the log and the listener learn of the failure.
        Logger.e(TAG, "onSceneFailed");
        if (upgradeListener != null) {
            upgradeListener.onUpgradeResult(false, null);
        }
    }

    /**
     * Applies to responses handled after this call; null restores the UpgradeManager path.
     */
    public void setUpgradeListener(AppUpgradeAct.UpgradeResultListener listener) {
        this.upgradeListener = listener;
    }
}
