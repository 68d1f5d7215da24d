/*
 * Performs one JSON POST to a URL through OkHttp on behalf of HttpSceneQueue and delivers the
 * parsed reply to a Callback. The queue calls setCallback and then execute, which builds the
 * signed request headers and enqueues the call; OkHttp later invokes onResponse or onFailure on
 * its own thread. Those methods parse the reply, keep it in response, post the callback to the
 * chosen looper and always tell the queue through the SceneStarter that the scene finished.
 * response and error are shared with the posted callbacks, and reset clears response before a
 * scene object is run again.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.config2.VersionConfig;
import com.lemon.faceu.common.event.AbversSetEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.system.SignUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpScene implements QueueScene, okhttp3.Callback {
    static final String TAG = "HttpScene";
    public static final String ABVERS_HEADER = "abvers";
    public static final String SERVER_AB_VID_KEY = "serverABVid";
    String url;
    JSONObject requestBody;
    Call call = null;
    Callback callback;
    /**
     * Assigned in execute and dereferenced by onFailure and onSuccess, which OkHttp only calls
     * after execute has enqueued the call.
     */
    HttpSceneQueue.SceneStarter queueCallback;
    /**
     * When null, post runs callbacks directly on the calling OkHttp thread instead of a looper.
     */
    Looper looper;

    /**
     * Holds the last reply that parsed as JSON with an integer ret; onFailure passes it too, so a
     * reply with a nonzero ret reaches the callback with its body, while network errors pass
     * whatever value is still held.
     */
    JSONObject response;
    /**
     * Written on the callback looper just before Callback.onFailure runs, so getError is
     * meaningful inside that callback; it is null for a non-200 status, a nonzero ret and JSON
     * errors.
     */
    private IOException error;

    public IOException getError() {
        return error;
    }

    public static interface Callback
    {
        public void onSuccess(HttpScene scene, JSONObject data);
        public void onFailure(HttpScene scene, JSONObject data);
    }

    public HttpScene(String url, Looper callbackLooper)
    {
        this.url = url;

        requestBody = new JSONObject();
        looper = callbackLooper;
    }

    /**
     * Copies only non-null map values; if a put throws, the keys copied so far stay and the rest
     * are dropped.
     */
    public HttpScene(String url, Map<String, Object> data, Looper callbackLooper)
    {
        this.url = url;

        requestBody = new JSONObject();
        looper = callbackLooper;
        if ( data != null )
        {
            try
            {
                for ( String key : data.keySet() )
                {
                    Object value = data.get(key);
                    if ( value != null ) {
                        requestBody.put(key, value);
                    }
                }
            }
            catch ( JSONException e )
            {
                Logger.e(TAG, "copy data failed: " + e.getMessage());
            }
        }
    }

    /**
     * Keeps the given object itself, so changes made to it before execute serializes it are sent;
     * it must not be null.
     */
    public HttpScene(String url, JSONObject data, Looper callbackLooper)
    {
        this.url = url;

        requestBody = data;
        looper = callbackLooper;
    }

    public void reset() {
        response = null;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }
    // 由队列调用，拼装网络请求并发起

    @Override
    public void execute(OkHttpClient client, HttpSceneQueue.SceneStarter scheduler) {

        queueCallback = scheduler;

        RequestBody requestBody = null;
        // The body is serialized here, so later changes to the JSON object do not affect this
        // request.
        requestBody = RequestBody.create(ContentTypes.JSON_MEDIA_TYPE, this.requestBody.toString());

        long curTime = System.currentTimeMillis();
        String platform = AppCore.getInstance().getCachedValue();
        String cachedPf = String.valueOf(AppCore.getInstance().getPlatform());
        String appVer = String.valueOf(StoragePaths.sVersionCode);
        String deviceId = AppCore.getInstance().getDeviceId();
        String installId = AppCore.getInstance().getInstallId();
        String deviceTime = String.valueOf(MiscUtil.getCurrentTimeSeconds());
        curTime = System.currentTimeMillis();

        // HDR-Sign is built from the same pf, version, device time, device id, install id and ssid
        // values sent in the headers; the uid header is empty when no login info exists.
        Request req = new Request.Builder().url(this.url).addHeader("Cache-Control", "no-cache").addHeader("lan", VersionConfig.getChannel())
                .addHeader("pf", cachedPf).addHeader("vr", appVer).addHeader("sysvr", AppCore.getInstance().getSysVersion())
                .addHeader("ch", StoragePaths.channel).addHeader("uid", AppCore.getInstance().getLoginInfo() == null ? "":AppCore.getInstance().getLoginInfo().getUid()).addHeader("COMPRESSED", "1")
                .addHeader("did", DeviceInfo.getDeviceId()).addHeader("loc",VersionConfig.getLocale()).addHeader("model", StringUtils.toHeaderValue(DeviceInfo.getModel()))
                .addHeader("manu", StringUtils.toHeaderValue(DeviceInfo.getManufacturer())).addHeader("GPURender", StringUtils.toHeaderValue(DeviceInfo.getGpuInfo(AppCore.getInstance().getContext()).renderer))
                .addHeader("ssid", platform).addHeader("appvr", "1.0.0")
                .addHeader("HDR-TDID", deviceId).addHeader("HDR-TIID" , installId).addHeader("HDR-Device-Time" , deviceTime)
                .addHeader("HDR-Sign", SignUtil.buildSign(cachedPf,appVer,deviceTime,deviceId,installId,platform))
                .addHeader("HDR-Sign-Ver",SignUtil.getSignVersion())
                .post(requestBody).build();
        Logger.i(TAG,"http request info ,is oversea ? true,lan:"+VersionConfig.getChannel()+",loc:"+VersionConfig.getLocale());

        this.call = client.newCall(req);
        this.call.enqueue(this);
    }

    /**
     * An OkHttp call cancelled this way reports through onFailure with an IOException, so the
     * callback still receives a failure.
     */
    public void cancel() {
        if ( call != null ) {
            call.cancel();
        } else {
            Logger.e(TAG, "want to cancel HttpScene, but mThisCall is null");
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        if ( this.callback != null ) {
            post(new Runnable() {
                @Override
                public void run() {
                    error = e;
                    callback.onFailure(HttpScene.this, response);
                }
            });
        }
        queueCallback.onFinished(this, this.callback);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if ( response == null ) {
            Logger.e(TAG, "no response");
            onFailure(call, (IOException) null);
            return;
        }

        // Any status other than 200, including other 2xx codes, is a failure with a null error.
        if ( response.code() != 200 ) {
            Logger.e(TAG, "http status: " + response.code());
            response.close();
            onFailure(call, (IOException) null);
            return;
        }

        JSONObject responseObj = null;
        boolean success = false;

        try {
            responseObj = new JSONObject(response.body().string());
            int ret = responseObj.getInt("ret");
            String errMsg = responseObj.optString("errmsg");
            Logger.printf(TAG, "reqUrl: %s, ret: %d, errMsg: %s", url, ret, errMsg);
            try {
                // serverABVid is optional: when absent the JSONException is caught here and the
                // ret result is unaffected; when present an AbversSetEvent carries it.
                String serverABVid = responseObj.getString(SERVER_AB_VID_KEY);
                AbversSetEvent event = new AbversSetEvent(serverABVid);
                EventBus.getInstance().post(event);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            // Only ret 0 succeeds; for ret 1 the body is still stored in response and handed to
            // Callback.onFailure.
            if ( ret != 0  ) {
                success = false;
            } else {
                success = true;
            }
            this.response = responseObj;
        } catch ( JSONException e ) {
            Logger.e(TAG, "JSONException while get response, " + e.getMessage());
            success = false;
        } catch ( IOException e ) {
            Logger.e(TAG, "IOException while read response, " + e.getMessage());
            response.close();
            onFailure(call, e);
            return;
        }

        response.close();
        if ( success ) {
            onSuccess();
        } else {
            onFailure(call, (IOException) null);
        }
    }

    void onSuccess() {
        if ( this.callback != null ) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(HttpScene.this, response);
                }
            });
        }
        queueCallback.onFinished(this, this.callback);
    }

    void post(Runnable action) {
        if ( looper != null ) {
            new Handler(looper).post(action);
        } else {
            action.run();
        }
    }
}
