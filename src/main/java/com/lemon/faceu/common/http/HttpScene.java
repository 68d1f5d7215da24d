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

import e.ac;
import e.ad;
import e.ae;
import e.e_2;
import e.f_2;
import e.z;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON POST request run by HttpSceneQueue. It reports completion back to the queue and passes
 * the result to a Callback, posted on the given looper.
 */
public class HttpScene implements QueueScene, f_2 {
    static final String TAG = "HttpScene";
    public static final String ABVERS_HEADER = "abvers";
    public static final String SERVER_AB_VID_KEY = "serverABVid";
    String url;
    JSONObject requestBody;
    e_2 call = null;
    Callback callback;
    HttpSceneQueue.SceneStarter queueCallback;
    Looper looper;

    JSONObject response;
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
     * Null map values are skipped. If one put fails, the keys copied before it stay in the body
     * and the rest are dropped.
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
     * Keeps the given object rather than copying it, so later changes by the caller show up in the
     * body sent.
     */
    public HttpScene(String url, JSONObject data, Looper callbackLooper)
    {
        this.url = url;

        requestBody = data;
        looper = callbackLooper;
    }

    /**
     * Clears the last parsed response so that a later failure does not hand stale data to
     * onFailure.
     */
    public void reset() {
        response = null;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }
    // 由队列调用，拼装网络请求并发起

    @Override
    public void execute(z client, HttpSceneQueue.SceneStarter scheduler) {

        queueCallback = scheduler;

        ad requestBody = null;
        // The whole body is sent as JSON text. A null requestBody from the JSONObject constructor
        // would throw here.
        requestBody = ad.a(ContentTypes.JSON_MEDIA_TYPE, this.requestBody.toString());

        long curTime = System.currentTimeMillis();
        String platform = AppCore.getInstance().getCachedValue();
        String cachedPf = String.valueOf(AppCore.getInstance().getPlatform());
        String appVer = String.valueOf(StoragePaths.sVersionCode);
        String deviceId = AppCore.getInstance().getDeviceId();
        String installId = AppCore.getInstance().getInstallId();
        String deviceTime = String.valueOf(MiscUtil.getCurrentTimeSeconds());
        curTime = System.currentTimeMillis();

        ac req = new ac.a_2().nb(this.url).aJ("Cache-Control", "no-cache").aJ("lan", VersionConfig.getChannel())
                .aJ("pf", cachedPf).aJ("vr", appVer).aJ("sysvr", AppCore.getInstance().getSysVersion())
                .aJ("ch", StoragePaths.sChannel).aJ("uid", AppCore.getInstance().getLoginInfo() == null ? "":AppCore.getInstance().getLoginInfo().getUid()).aJ("COMPRESSED", "1")
                .aJ("did", DeviceInfo.getDeviceId()).aJ("loc",VersionConfig.getLocale()).aJ("model", StringUtils.toHeaderValue(DeviceInfo.getModel()))
                .aJ("manu", StringUtils.toHeaderValue(DeviceInfo.getManufacturer())).aJ("GPURender", StringUtils.toHeaderValue(DeviceInfo.getGpuInfo(AppCore.getInstance().getContext()).renderer))
                .aJ("ssid", platform).aJ("appvr", "1.0.0")
                .aJ("HDR-TDID", deviceId).aJ("HDR-TIID" , installId).aJ("HDR-Device-Time" , deviceTime)
                .aJ("HDR-Sign", SignUtil.buildSign(cachedPf,appVer,deviceTime,deviceId,installId,platform))
                .aJ("HDR-Sign-Ver",SignUtil.getSignVersion())
                .c(requestBody).aSj();
        Logger.i(TAG,"http request info ,is oversea ? true,lan:"+VersionConfig.getChannel()+",loc:"+VersionConfig.getLocale());

        // The call is queued asynchronously. The result arrives through the two a(...) overloads
        // on a client thread.
        this.call = client.c(req);
        this.call.a(this);
    }

    public void cancel() {
        if ( call != null ) {
            call.cancel();
        } else {
            Logger.e(TAG, "want to cancel HttpScene, but mThisCall is null");
        }
    }

    /**
     * This is the failure path for network errors. It is also used with a null exception for a bad
     * HTTP status or a nonzero ret. The queue is always notified, whether or not a callback is
     * set.
     */
    @Override
    public void a(e_2 call, final IOException e) {
        if ( this.callback != null ) {
            post(new Runnable() {
                @Override
                public void run() {
                    error = e;
                    // response holds the last parsed body, which may be null. When ret is nonzero
                    // it carries the server's reply.
                    callback.onFailure(HttpScene.this, response);
                }
            });
        }
        queueCallback.onFinished(this, this.callback);
    }

    @Override
    public void a(e_2 call, ae response) throws IOException {
        if ( response == null ) {
            Logger.e(TAG, "no response");
            a(call, (IOException) null);
            return;
        }

        // Any status other than 200 counts as a failure, and the body is closed here because the
        // normal close further down is skipped.
        if ( response.aSk() != 200 ) {
            Logger.e(TAG, "http status: " + response.aSk());
            response.close();
            a(call, (IOException) null);
            return;
        }

        JSONObject responseObj = null;
        boolean success = false;

        try {
            responseObj = new JSONObject(response.aSm().aSy());
            int ret = responseObj.getInt("ret");
            String errMsg = responseObj.optString("errmsg");
            Logger.printf(TAG, "reqUrl: %s, ret: %d, errMsg: %s", url, ret, errMsg);
            // serverABVid is optional. If it is missing, only that event is skipped and the rest
            // of the handling continues.
            try {
                String serverABVid = responseObj.getString(SERVER_AB_VID_KEY);
                AbversSetEvent event = new AbversSetEvent(serverABVid);
                EventBus.getInstance().post(event);
            }catch(Exception ex){
                ex.printStackTrace();
            }
            if ( ret != 0  ) {
                success = false;
            } else {
                success = true;
            }
            this.response = responseObj;
        } catch ( JSONException e ) {
            Logger.e(TAG, "JSONException while get response, " + e.getMessage());
            success = false;
        }

        // Closed before the callbacks so the connection is released whatever the listener does.
        response.close();
        if ( success ) {
            onSuccess();
        } else {
            a(call, (IOException) null);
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

    /**
     * With no looper, the callback runs on the OkHttp thread that delivered the result.
     */
    void post(Runnable action) {
        if ( looper != null ) {
            new Handler(looper).post(action);
        } else {
            action.run();
        }
    }
}
