/*
 * Sends the user's figure value, together with the logged-in uid and token, to the set-user-info
 * endpoint and reports the outcome through its own Callback. start wraps the parameters in an
 * HttpScene and queues it on the shared scene queue with this object as listener, so results come
 * back on the main looper through onSuccess or onFailure. cancel drops every scene queued under
 * this instance.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSexInfoScene implements HttpScene.Callback {
    static final String TAG = "HttpSceneEditSexInfo";

    public static interface Callback {
        public void onResult(boolean success, String figure);
    }

    Callback callback;
    String figure;

    public EditSexInfoScene(String figure, Callback callback) {
        this.callback = callback;
        this.figure = figure;
    }

    public void start() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", AppCore.getInstance().getLoginInfo().getUid());
        params.put("token", AppCore.getInstance().getLoginInfo().getToken());
        // A null figure is left out of the request body, because HttpScene's map constructor skips
        // null values.
        params.put("figure", figure);

        HttpScene scene = new HttpScene(ApiUrls.setUserInfoUrl, params, Looper.getMainLooper());
        AppCore.getInstance().getSceneQueue().startScene(scene, this);
    }

    public void cancel() {
        AppCore.getInstance().getSceneQueue().cancelListener(this);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject data) {
        try {
            // A missing or non-integer ret throws JSONException and is reported as a failure
            // below.
            int ret = data.getInt("ret");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + data.optString("errmsg"));

            if(ret == 0) {
                if (callback != null) {
                    callback.onResult(true, this.figure);
                }
            } else {
                onFailure(scene, null);
            }
        } catch(JSONException e) {
            Logger.e(TAG, "getInt failed, " + e.getMessage());
            onFailure(scene, null);
        }
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject data) {
        if(callback != null) {
            callback.onResult(false, null);
        }
    }
}
