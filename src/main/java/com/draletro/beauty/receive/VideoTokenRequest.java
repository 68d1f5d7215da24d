/*
 * Asks the server for an upload token for a video file. The constructor stores the file name,
 * nonce, system time, type and callback. start then sends these together with the logged-in user's
 * uid and token as an HttpScene on the app's scene queue, built with the main looper. onSuccess
 * reads the reply's data object and reports success. A JSON error, or any onFailure, reports false
 * with every string null.
 */
package com.draletro.beauty.receive;

import android.os.Looper;

import com.lemon.faceu.common.config.ApiUrls;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTokenRequest implements HttpScene.Callback {
    static final String TAG="HttpSceneGetVideoToken";
    VideoTokenCallback callback;
    String fileName=null;
    String nonce=null;
    String sysTime=null;
    int type;
    public void start()
    {
        Map<String, Object> param= new HashMap<>();
        param.put("uid", AppCore.getInstance().getLoginInfo().getUid());
        param.put("token", AppCore.getInstance().getLoginInfo().getToken());
        // The three string fields go through StringUtils.encode. The uid and token are added as
        // they are, and the type is sent as a decimal string.
        param.put("filename", StringUtils.encode(fileName));
        param.put("nonce",  StringUtils.encode(nonce));
        param.put("systime", StringUtils.encode(sysTime));
        param.put("type", String.valueOf(type));

        Logger.d(TAG,"nonce: "+nonce+" sysTime: "+sysTime);
        HttpScene httpScene = new HttpScene(ApiUrls.uploadVideoUrl, param, Looper.getMainLooper());
        AppCore.getInstance().getSceneQueue().startScene(httpScene, this);
        Logger.i(TAG, "HttpSceneGetVideoToken getcdntoekn start");
    }

    public VideoTokenRequest(String fileName, String nonce, String sysTime,int type,VideoTokenCallback callback)
    {
        this.fileName = fileName;
        this.nonce = nonce;
        this.sysTime = sysTime;
        this.callback= callback;
        this.type = type;
    }



    public interface VideoTokenCallback
    {
        void onTokenResult(boolean success,String fileName, String uploadUrl, String qiniuToken,String nonce,String sysTime);
    }

    @Override
    public void onSuccess(HttpScene scene, JSONObject responseObj) {
        try {
            JSONObject data = responseObj.getJSONObject("data");
            String fileName = data.getString("filename");
            String qiniuToken = data.getString("qiniutoken");
            String nonce = data.getString("nonce");
            String sysTime = data.getString("systime");
            // The url is read with optString, so a missing url gives an empty string. The other
            // four fields are required, and if any is missing, control jumps to the catch.
            String videoUrl = data.optString("url");
            if(callback != null)
                callback.onTokenResult(true,fileName,videoUrl,qiniuToken,nonce,sysTime);

        } catch (JSONException e) {
            Logger.e(TAG, "parse json failed, " + e.getMessage());
            // A parse failure reuses onFailure with a null response, so the caller gets one
            // failure path.
            onFailure(scene, null);
        }
    }

    @Override
    public void onFailure(HttpScene scene, JSONObject responseObj) {
        if(callback != null)
            callback.onTokenResult(false, null,null,null,null,null);
    }
}
