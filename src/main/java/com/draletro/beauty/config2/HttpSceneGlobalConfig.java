/*
 * Requests selected global configuration sections and applies the "appcfg" section to the config
 * stores. requestGlobalConfig(type) records the flag mask in mType and sends one {"ct", "cv":0}
 * entry per requested section, plus uid and token. onSuccess reads mType again to decide what to
 * parse, so the mask set at request time governs response handling. Values from appcfg.cd go to
 * getConfigStore() under numeric keys and to getConfigStoreImpl() under string keys. Two helpers
 * update the survey entry and the H5 jump list in WebJsBridge. The optional callback hears true on
 * success and false on failure paths.
 */
package com.draletro.beauty.config2;

import android.text.TextUtils;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.settings.SceneCallbacks;
import com.draletro.beauty.webjs.WebJsBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpSceneGlobalConfig implements HttpScene.Callback {
    static final String TAG = "HttpSceneGlobalconfig";

    public static final int FLAG_BASIC   =   1;
    public static final int FLAG_APPCFG  =   2;
    public static final int FLAG_EXTRA   =   4;

    /**
     * Covers bits 8 and 9, value 768 (256 | 512). Because the test is != 0, setting either bit
     * requests the upgrade section.
     */
    public static final int FLAG_UPGRADE   =  1 << 8 | 1 << 9;
    /**
     * May stay null; every use checks for null before calling onResult.
     */
    private SceneCallbacks.ConfigResultCallback callback;

    /**
     * Written by requestGlobalConfig and read by onSuccess. onSuccess uses whatever value the
     * field holds when the response arrives.
     */
    int mType = 0;

    public HttpSceneGlobalConfig(){

    }

    public void requestGlobalConfig(int type) {
        mType = type;

        JSONObject datas = new JSONObject();
        try {
            JSONArray cts = new JSONArray();

            // Example: type 2 | 256 = 258 adds both an appcfg entry and an upgrade entry. Type 1
            // or 4 alone leaves cts empty, because only FLAG_APPCFG and FLAG_UPGRADE are tested
            // here.
            if ((mType & FLAG_APPCFG) != 0) {
                JSONObject ct_basic = new JSONObject();
                ct_basic.put("ct", "appcfg");
                ct_basic.put("cv", 0);
                cts.put(ct_basic);
            }

            if ((mType & FLAG_UPGRADE) != 0) {
                JSONObject ct_appcfg = new JSONObject();
                ct_appcfg.put("ct", "upgrade");
                ct_appcfg.put("cv", 0);
                cts.put(ct_appcfg);
            }

            datas.put("cts", cts);
            // Without login info the request still goes out, with empty uid and token. Null or
            // empty values from the login info are also sent as "".
            if (AppCore.getInstance().getLoginInfo() == null) {
                datas.put("uid", "");
                datas.put("token", "");
            } else {
                String uid = AppCore.getInstance().getLoginInfo().getUid();
                String token = AppCore.getInstance().getLoginInfo().getToken();

                datas.put("uid", TextUtils.isEmpty(uid)?"":uid);
                datas.put("token", TextUtils.isEmpty(token)?"":token);
            }

        } catch (JSONException e) {
            // On a JSON error the request is still sent, carrying whatever fields were added
            // before the exception.
            Logger.e(TAG, "gen datas error %s", e.toString());
        }

        HttpScene httpScene = new HttpScene(ApiUrls.globalConfigUrl, datas, null);
        AppCore.getInstance().getSceneQueue().startScene(httpScene, this);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject jsonResult) {
        JSONObject result = jsonResult.optJSONObject("data");
        JSONObject values = null;

        // Each missing level (data, config_map, appcfg, appcfg.cd) returns before the flush, after
        // calling onFailure and then notifyFailure.
        if (null == result) {
            Logger.e(TAG, "can't get data obj");
            onFailure(scene, jsonResult);
            notifyFailure();
            return;
        }

        Logger.d(TAG, result.toString());
        Logger.info(TAG, "scene ret %s", result.optString("ret", ""));

        // result is reused: from here it points at config_map, and further below at appcfg.
        result = result.optJSONObject("config_map");
        if (null == result) {
            Logger.e(TAG, "can't get config_map");
            onFailure(scene, jsonResult);
            notifyFailure();
            return;
        }


        // 基础配置
        if ((mType & FLAG_APPCFG) != 0) {
            // When FLAG_APPCFG was not requested this block is skipped, and the method goes
            // straight to the flush and a true result.
            result = result.optJSONObject("appcfg");
            if (null != result) {

                values = result.optJSONObject("cd");
                if (null != values) {
                    String feedbackUrl = values.optString("feedback_url");
                    AppCore.getInstance().getConfigStore().setString(
                            21011,
                            feedbackUrl
                    );


                    // Defaults to 0 when absent and is stored as given, not narrowed to 0 or 1.
                    int hqTakepictureClose = values.optInt("hq_takepicture_close_after_132", 0);
                    AppCore.getInstance().getConfigStoreImpl().setInt(
                            "sys.hqtakepicture.close",
                            hqTakepictureClose
                    );

                    String shareUrl = values.optString("share_url", "");
                    AppCore.getInstance().getConfigStore().setString(10014,
                            shareUrl);

                    int pictureYuvOpen = values.optInt("picture_yuv_open", 0);
                    AppCore.getInstance().getConfigStoreImpl().setInt(
                            "sys.picture.yuv.OPEN",
                            pictureYuvOpen
                    );

                    //处理是否显示H5调查问卷入口
                    boolean isNeedShowH5Entry = handleSurvey(values);

                    //保存H5入口跳转列表
                    boolean isEntryUpdate = handleH5Jump(values);

                    // Both helpers run before this call. Their results tell WebJsBridge whether
                    // the survey entry should show and whether the jump list changed.
                    WebJsBridge.getInstance().notifyEntryChanged(isNeedShowH5Entry, isEntryUpdate);

                    // Only the exact string "true" sets the flag; "TRUE", "1" or an absent key all
                    // store 0.
                    boolean isHighModel = values.optString("android_beauty_flag", "false").equals("true")?true:false;
                    AppCore.getInstance().getConfigStoreImpl().setInt(
                            "sys_is_high_model",
                            isHighModel?1:0
                    );

                    // These two keys read a JSON boolean via optBoolean, default to false and are
                    // stored as 1 or 0.
                    boolean disable_save = values.optBoolean("disable_auto_save", false);
                    AppCore.getInstance().getConfigStoreImpl().setInt(
                            "sys.disable.auto.save",
                            disable_save?1:0
                    );

                    boolean disable_delete_makeup = values.optBoolean("disable_delete_makeup", false);
                    AppCore.getInstance().getConfigStoreImpl().setInt(
                            "sys.disable.delete.makeup",
                            disable_delete_makeup?1:0
                    );



                } else {
                    Logger.e(TAG, "can't get appCfg cd");
                    onFailure(scene, jsonResult);
                    notifyFailure();
                    return;
                }
            } else {
                Logger.e(TAG, "can't get appCfg");
                onFailure(scene, jsonResult);
                notifyFailure();
                return;
            }
        }

        // Reached only on success; the callback is told the config was applied.
        AppCore.getInstance().getConfigStore().flush();
        if (callback != null) {
            callback.onResult(true, null);
        }
    }

    /**
     * Reports a false result to the callback, if one is set, without logging.
     */
    private void notifyFailure() {
        if (callback != null) {
            callback.onResult(false, null);
        }
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject jsonResult) {
        // Also called directly from onSuccess when the response lacks a required object.
        Logger.e(TAG, "onSceneFailed");
        if (callback != null) {
            callback.onResult(false, null);
        }
    }

    /**
     * Must be set before the response arrives for the result to be received; with null, results
     * are dropped.
     */
    public void setCallback(SceneCallbacks.ConfigResultCallback callback) {
        this.callback = callback;
     }

    /**
     * 获取是否是新用户以及获取H5调查入口
     */
    private boolean handleSurvey(JSONObject config) {
        // 24小时（1000 * 3600 * 24）
        long aDayMillis = 86400000;
        // A user counts as new when a nonzero enter time is recorded and it lies within 86,400,000
        // ms of now in either direction. For example, entry 23 hours ago counts as new and 25
        // hours ago does not.
        long newUserEnterTime = AppCore.getInstance().getNewUserEnterTime();
        // 获取当前时间与时间戳的差值以及是否为新用户
        boolean isNewUser = newUserEnterTime != 0 && Math.abs(System.currentTimeMillis() - newUserEnterTime) <= aDayMillis;
        String h5EntryUrl = AppCore.getInstance().getConfigStoreImpl().getString("sys_h5_survey_url_string", "");

        // Once a survey URL is saved, later calls return false here and never overwrite it.
        // Non-new users and an empty link also return false and leave the store untouched.
        if (!TextUtils.isEmpty(h5EntryUrl) || !isNewUser) {
            return false;
        }
        String iconPath = config.optString("new_user_survey_image_url");
        String linkPath = config.optString("new_user_survey_link_url");
        if (TextUtils.isEmpty(linkPath)) {
            return false;
        }

        // 保存数据
        AppCore.getInstance().getConfigStoreImpl().setString("sys_h5_survey_url_string", linkPath);
        // Only the link is checked for emptiness, so the saved and forwarded icon path may be "".
        AppCore.getInstance().getConfigStoreImpl().setString("sys_h5_survey_icon_string", iconPath);
        WebJsBridge.getInstance().setSurveyEntry(iconPath, linkPath);
        return true;
    }


    /**
     * 获取H5跳转列表
     */
    private boolean handleH5Jump(JSONObject config) {
        // Change detection compares the array's JSON text with the cached text, so a reordered
        // list counts as a change. A missing array returns false and keeps the cached list.
        JSONArray h5JumpList = config.optJSONArray("h5_jump_list_android");
        if (h5JumpList != null) {
            String newH5ListJsonString = h5JumpList.toString();
            String cacheH5ListJsonString = AppCore.getInstance().getConfigStoreImpl().getString("sys_h5_entrance_json_array_string", "");
            if (!newH5ListJsonString.equals(cacheH5ListJsonString)) {
                AppCore.getInstance().getConfigStoreImpl().setString("sys_h5_entrance_json_array_string", newH5ListJsonString);
                WebJsBridge.getInstance().setH5JumpList(h5JumpList);
                return true;
            }
        }
        return false;
    }

}
