/*
 * Posts a caller-built JSON object to the guest upload token endpoint and passes the returned file
 * name, upload token and url to its Callback. The object is sent as is, with no uid or token
 * added, through an HttpScene queued with this instance as listener, and results arrive on the
 * main looper.
 */
package com.lemon.faceu.common.http;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExperienceScene implements HttpScene.Callback {
    static final String TAG = "d";
    public static final String USER_EXPERIENCE_TAG = "userexpirence";
    public static final String JPG_EXT = "jpg";

    private JSONObject requestJson;
    public static interface Callback {
        public void onResult(boolean success, String fileName,
                             String qiniuToken, String url);
    }

    Callback callback;

    public UserExperienceScene(JSONObject jsonObject, Callback callback) {
        this.callback = callback;
        // The object is kept, not copied, and HttpScene serializes it only when executed, so it
        // must be non-null and edits before then are sent.
        requestJson = jsonObject;
    }

    public void start() {
        HttpScene scene = new HttpScene(ApiUrls.guestUploadTokenUrl, requestJson, Looper.getMainLooper());
        AppCore.getInstance().getSceneQueue().startScene(scene, this);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject data) {
        try {
            int ret = data.getInt("ret");
            String errMsg = data.optString("errmsg");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + errMsg);

            // When ret is nonzero, the request is reported to the caller through onFailure.
            if(ret == 0) {
                String response = data.getString("data");
                // The value "0" in data means no credentials and is reported as a failure.
                if (response != null && !response.equals("0")) {
                    JSONObject jsonData = new JSONObject(response);
                    String filename = jsonData.getString("filename");
                    String qiniutoken = jsonData.getString("qiniutoken");
                    String url = jsonData.optString("url");
                    if (callback != null) {
                        callback.onResult(true, filename, qiniutoken, url);
                    }
                }else{
                    onFailure(scene, null);
                }

            } else {
                // The reply is passed along, but onFailure ignores it and reports only false and
                // nulls.
                onFailure(scene, data);
            }
        } catch(JSONException e) {
            Logger.e(TAG, "getInt failed, " + e.getMessage());
            onFailure(scene, null);
        }
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject data) {
        if(callback != null) {
            callback.onResult(false, null, null, null);
        }
    }
}
