/*
 * Requests upload credentials for a picture. startRequest posts the caller's JSON to the guest
 * upload-token endpoint through the app's shared scene queue, and the queue later calls onSuccess
 * or onFailure on this object. Both outcomes reach the single UploadCallback method: success
 * passes the three parsed strings and failure passes three nulls, so a null fileName marks a
 * failure.
 */
package com.draletro.beauty.share;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;

import org.json.JSONException;
import org.json.JSONObject;

public class PicShareScene implements HttpScene.Callback {

    final static String TAG = "HttpScenePicShare";

    public static final String EXT_JPG = "jpg";
    public static final String SHARE_AFTER_SHOOTING_SCENE = "share_after_shooting";

    UploadCallback listener;

    public PicShareScene(UploadCallback listener) {
        this.listener = listener;
    }

    public void startRequest(JSONObject json) {
        final HttpScene scene = new HttpScene(ApiUrls.guestUploadTokenUrl, json, null);
        AppCore.getInstance().getSceneQueue().startScene(scene, this);
    }

    @Override
    public void onSuccess(final HttpScene scene, JSONObject respJson) {
        try {
            // A missing data object, or a missing filename, qiniutoken or url key, throws
            // JSONException and is routed to onFailure, so a partial response is reported as a
            // failure.
            JSONObject data = respJson.getJSONObject("data");
            String fileName = data.getString("filename");
            String token = data.getString("qiniutoken");
            String url = data.getString("url");

            if (listener != null) {
                listener.onUploaded(fileName, token, url);
            }
        } catch (JSONException e) {
            onFailure(scene, null);
        }
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject respJson) {
        if (listener != null) {
            listener.onUploaded(null, null, null);
        }
    }

    public interface UploadCallback {

        void onUploaded(String fileName, String token, String url);

    }
}
