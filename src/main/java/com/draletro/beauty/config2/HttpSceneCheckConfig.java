/*
 * Sends the logged-in account's uid and token, the device manufacturer and model, and the app's
 * version code to the check-config URL through the shared scene queue, with this object as the
 * callback. On success it reads the response's "data" object. It may post an UpdateEvent, then
 * writes two description texts and a set of integer flags into the login info's intro store,
 * flushes that store once, logs some flags and finally posts a CheckConfigEvent. A response
 * without "data" goes to onFailure, which only logs. Call start() to begin; onSuccess or onFailure
 * then receives the result.
 */
package com.draletro.beauty.config2;

import android.os.Build;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.CheckConfigEvent;
import com.lemon.faceu.common.event.UpdateEvent;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求最新配置
 */
public class HttpSceneCheckConfig implements HttpScene.Callback {
    static final String TAG = "HttpSceneCheckConfig";

    public HttpSceneCheckConfig() {

    }

    /**
     * Builds a fresh parameter map on each call and registers this instance as the callback, so
     * the same object receives the result. getLoginInfo() is dereferenced without a check, so it
     * must be non-null here.
     */
    public void start() {
        Map<String, Object> map = new HashMap<>();

        // 账号登录信息
        map.put("uid", AppCore.getInstance().getLoginInfo().getUid());
        map.put("token", AppCore.getInstance().getLoginInfo().getToken());

        // 手机机型信息
        map.put("manufacture", Build.MANUFACTURER);
        map.put("model", Build.MODEL);

        // 程序内部版本号
        map.put("version", String.valueOf(StoragePaths.versionCode));

        HttpScene httpScene = new HttpScene(ApiUrls.checkConfigUrl, map, null);
        AppCore.getInstance().getSceneQueue().startScene(httpScene, this);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject jsonResult) {

        // 配置
        JSONObject serverJson;
        JSONObject descJson;

        String key;

        // Without a "data" object nothing is written to the store and no event is posted.
        JSONObject obj = jsonResult.optJSONObject("data");
        if (null == obj) {
            Logger.e(TAG, "can't get data obj");
            onFailure(scene, jsonResult);
            return;
        }

        // check update, report UpdateEvent
        serverJson = obj.optJSONObject("server");
        // An UpdateEvent is posted only when server.isnew parses to 1 and an "update" object
        // exists. For {"version":"312","isnew":"1"} plus an update object, the event carries
        // version 312 and that object as config.
        if (null != serverJson) {
            int ver = StringUtils.parseInt(serverJson.optString("version"));
            if (1 == StringUtils.parseInt(serverJson.optString("isnew"))) {
                JSONObject updateJson = obj.optJSONObject("update");
                if (null != updateJson) {
                    UpdateEvent event = new UpdateEvent();
                    event.version = ver;
                    event.config = updateJson;
                    EventCenter.getInstance().post(
                            event
                    );
                } else {
                    Logger.e(TAG, "have update, but can't get update obj");
                }
            }
        }

        // description
        descJson = obj.optJSONObject("description");
        if (null != descJson) {

            String desc;
            key = "strangerdesc";
            // The null fallback tells an absent key from an empty one. An absent key is stored as
            // "", while a present empty string is replaced by a fixed default text before being
            // written under key 20070.
            desc = descJson.optString(key, null);
            if (null == desc) {
                desc = "";
            }
            else if (desc.equals("")){
                desc = "你会随机看到喜欢你的萌友";
            }
            AppCore.getInstance().getLoginInfo().getIntroStore().setString(
                    20070,
                    desc);

            key = "strangerradardesc";
            // Same rule as above: absent stores "", and empty stores the fixed default text under
            // key 20073.
            desc = descJson.optString(key, null);
            if (null == desc) {
                desc = "";
            }
            else if (desc.equals("")){
                desc = "正在查找萌友...";
            }
            AppCore.getInstance().getLoginInfo().getIntroStore().setString(
                    20073,
                    desc);
        }

        // config
        int stranger = obj.optInt("stranger", 0);
        int strangerRecent = obj.optInt("stranger_recent", 0);
        int meipai = obj.optInt("meipai", 0);
        int cuteLord = obj.optInt("mengzhu", 0);
        int liveCapture = obj.optInt("xianchang", 0);

        int chuansongmenFlag = obj.optInt("chuansongmen_flag", 0);
        // Absent keys fall back to 0, except mengpay, which defaults to 3, and effect_gif, which
        // defaults to -1. The two chuansongmen time fields use optInt without a fallback, which
        // also gives 0 when the key is absent or not numeric.
        int chuansongmenPay = obj.optInt("mengpay", 3);
        int chuansongmenHot = obj.optInt("chuansongmen_ishot", 0);
        int chuansongmenStart = obj.optInt("chuansongmen_start");
        int chuansongmenEnd = obj.optInt("chuansongmen_end");

        int chuansongmenReport = obj.optInt("chuansongmen_report", 0);
        int effectGifFlag = obj.optInt("effect_gif", -1);

        if (chuansongmenReport == 1) {
            // chuansongmen_report 为 1 时保存 chuansongmen_repmsg, 否则清空
            String chuansongmenRepMsg = obj.optString("chuansongmen_repmsg");
            // optString returns "" when chuansongmen_repmsg is absent, so a report flag of 1 with
            // no message also stores an empty string.
            AppCore.getInstance().getLoginInfo().getIntroStore().setString(20138,
                    chuansongmenRepMsg);
        } else {
            AppCore.getInstance().getLoginInfo().getIntroStore().setString(20138, "");
        }

        // On/off flags are normalized: only exactly 1 is stored as 1, and any other value, such as
        // 2 or -1, is stored as 0. The pay, start, end and gif values below are stored as
        // received.
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20058,
                (1 == stranger ? 1 : 0)
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20061,
                (1 == strangerRecent ? 1 : 0)
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20059,
                (1 == meipai ? 1 : 0)
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20068,
                (1 == cuteLord ? 1 : 0)
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20069,
                (1 == liveCapture ? 1 : 0)
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20128,
                1 == chuansongmenFlag  ? 1 : 0
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20126,
                chuansongmenPay
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20129,
                1 == chuansongmenHot  ? 1 : 0
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20130,
                chuansongmenStart
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20131,
                chuansongmenEnd
        );

        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(
                20140,
                effectGifFlag
        );

        // The single flush sits after the last setter so that it covers every value written in
        // this pass.
        AppCore.getInstance().getLoginInfo().getIntroStore().flush();

        Logger.info(
                TAG,
                "stranger: %d, meipai: %d, sendStranger: %d cuteLord: %d, liveCapture: %d",
                stranger,
                meipai,
                strangerRecent,
                cuteLord,
                liveCapture
        );

        // Posted only after the flush, so the event follows every store write in this method.
        CheckConfigEvent event = new CheckConfigEvent();
        EventCenter.getInstance().post(event);
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject jsonResult) {
        // Only logs. The store keeps its previous values and no event is posted.
        Logger.e(TAG, "onSceneFailed");
    }
}
