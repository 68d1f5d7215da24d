/*
 * Loads a recommended filter group. update assembles request parameters from login info, the
 * global store and the app version. RecommendCallback parses an HTTP response into a
 * FilterGroupInfo plus an icon position, or into an error code, and forwards the result to the
 * registered RecommendListener. The listener is optional, and each callback path checks it for
 * null before logging.
 */
package com.draletro.beauty.update;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendLoader {
    private final String TAG = RecommendLoader.class.getSimpleName();
    private static final int ERROR_DEFAULT = 1001;
    private static final int ERROR_EMPTY = 1002;
    private static final int ERROR_UNUSED = 3601;
    /**
     * Global-store key for the value sent as resource_version, which is sent as 0 when no entry
     * exists.
     */
    private int resourceVersionKey = 20204;

    /**
     * Set through setListener and may stay null, in which case results are only logged.
     */
    private RecommendListener listener;

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void update() {
        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("uid", AppCore.getInstance().getLoginInfo().getUid());
        reqParams.put("token", AppCore.getInstance().getLoginInfo().getToken());
        reqParams.put("pf", String.valueOf(AppCore.getInstance().getPlatform()));
        reqParams.put("resource_version",
                AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(resourceVersionKey, 0));
        reqParams.put("vr",
                String.valueOf(StoragePaths.appVersion));
    }

    private class RecommendCallback implements HttpScene.Callback {

        @Override
        public void onSuccess(HttpScene scene, JSONObject jsonObject) {
            FilterGroupInfo recInfo = null;
            int iconPos = -1;
            try {
                // getJSONObject throws JSONException when data or rec is missing, which leaves
                // recInfo null and leads to the ERROR_EMPTY branch below.
                JSONObject resObj = jsonObject.getJSONObject("data");
                recInfo = JSON.parseObject(resObj.getJSONObject("rec").toString(),
                        FilterGroupInfo.class);
                recInfo.extra = resObj.optString("trace_id", "");
                iconPos = resObj.optInt("rec_icon_loc", -1);

                Logger.d(TAG, "get location =  " + iconPos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success needs a parsed group with at least one item, while a null group, null items
            // or an empty list report ERROR_EMPTY (1002).
            if (recInfo == null || recInfo.getItems() == null || recInfo.getItems().size() <= 0) {
                if (listener != null) {
                    listener.onRecommendFailed(ERROR_EMPTY);
                }
                Logger.d(TAG, "load recommend struct faild, error code = " + ERROR_EMPTY);
            } else {
                if (listener != null) {
                    listener.onRecommendLoaded(recInfo, iconPos);
                }
                Logger.i(TAG, "load recommend struct success");
            }
        }

        @Override
        public void onFailure(HttpScene scene, JSONObject jsonObject) {
            // For example, a body of {"ret": 2001} reports 2001, while a null body or one without
            // ret reports ERROR_DEFAULT, 1001.
            int errCode = ERROR_DEFAULT;
            if (jsonObject != null) {
                errCode = jsonObject.optInt("ret", ERROR_DEFAULT);
                Logger.i(TAG, "error: " + jsonObject);
            }
            if (listener != null) {
                listener.onRecommendFailed(errCode);
            }
            Logger.d(TAG, "load recommend struct faild, error code = " + errCode);
        }
    }

    /**
     * Receives either the recommended group with its icon position or an int error code.
     */
    public interface RecommendListener {
        void onRecommendLoaded(FilterGroupInfo mInfo, int iconPos);
        void onRecommendFailed(int errorCode);
    }
}
