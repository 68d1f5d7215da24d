/*
 * Requests upload credentials for a video. start posts the stored request JSON to the guest
 * upload-token endpoint through the app scene queue, and this object receives the result. On
 * success the parsed filename, token and optional share-URL prefix go to VideoShareCallback; on
 * failure the error is logged and four nulls are passed.
 */
package com.draletro.beauty.share;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoShareScene implements HttpScene.Callback {

    final static String TAG = "HttpSceneVideoShare";

    public static final String SHARE_AFTER_SHOOTING_SCENE = "share_after_shooting";
    public static final String EXT_MP4 = "mp4";

    JSONObject requestJson;
    VideoShareCallback callback;
    String shareText;

    public VideoShareScene(JSONObject requestJson, VideoShareCallback callback) {
        this.callback = callback;
        this.requestJson = requestJson;
    }

    /**
     * Each call builds a new HttpScene from the same JSON, so start can be called again to resend
     * it.
     */
    public void start() {
        HttpScene scene = new HttpScene(ApiUrls.guestUploadTokenUrl, requestJson, null);
        AppCore.getInstance().getSceneQueue().startScene(scene, this);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject respJson) {
        try {
            JSONObject data = respJson.getJSONObject("data");
            String fileName = data.getString("filename");
            String qiniuToken = data.getString("qiniutoken");
            data.getString("url");
            // optString does not throw when shareurlpre is absent, so a missing prefix does not
            // fail the parse, unlike the required keys above.
            String shareUrlPre = data.optString("shareurlpre");

            if (callback != null) {
                callback.onShareInfo(fileName, qiniuToken, fileName, shareUrlPre);
            }
        } catch (JSONException e) {
            onFailure(scene, null);
        }
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject respJson) {
        Logger.e(TAG, "onSceneFailed");
        if (callback != null) {
            callback.onShareInfo(null, null, null, null);
        }
    }

    public interface VideoShareCallback {

        void onShareInfo(String key, String qiniuToken, String fileName, String shareUrlPre);

    }
}
