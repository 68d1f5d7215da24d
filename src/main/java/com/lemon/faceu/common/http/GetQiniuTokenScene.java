/*
 * Asks the upload-figure endpoint, with the logged-in uid and token, for upload credentials and
 * hands the file name, upload token and url to its Callback. start queues an HttpScene on the
 * shared scene queue with this object as listener, and onSuccess unpacks the reply on the main
 * looper. Any parse error or empty credential payload ends in onFailure, which reports false and
 * nulls.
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

public class GetQiniuTokenScene implements HttpScene.Callback {
    static final String TAG = "HttpSceneGetQiniuToken";

    public static interface Callback {
        public void onResult(boolean success, String filename,
                             String qiniutoken, String url);
    }

    Callback callback;

    public GetQiniuTokenScene(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", AppCore.getInstance().getLoginInfo().getUid());
        params.put("token", AppCore.getInstance().getLoginInfo().getToken());

        HttpScene scene = new HttpScene(ApiUrls.uploadFigureUrl, params, Looper.getMainLooper());
        AppCore.getInstance().getSceneQueue().startScene(scene, this);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject data) {
        try {
            int ret = data.getInt("ret");
            Logger.i(TAG, "ret:" + ret + "|errmsg:" + data.optString("errmsg"));

            if(ret == 0) {
                // The data field carries a JSON object encoded as a string; the value "0" means no
                // credentials were issued and is treated as a failure.
                String response = data.getString("data");
                if (response != null && !response.equals("0")) {
                    JSONObject jsonData = new JSONObject(response);
                    // filename and qiniutoken are required and throw JSONException when absent,
                    // while url is optional and comes back as an empty string.
                    String filename = jsonData.getString("filename");
                    String qiniutoken = jsonData.getString("qiniutoken");
                    String url = jsonData.optString("url");
                    if (callback != null) {
                        callback.onResult(true, filename, qiniutoken, url);
                    }
                }else{
                    onFailure(scene, null);
                }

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
