/*
 * Answers a page's getNetwork request with the current connection type. The constructor keeps the
 * callback id. execute maps NetworkMonitor's type to a short string and passes it as {"type": ...}
 * to the callback's dispatch under the name "getNetwork".
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;
import android.text.TextUtils;

import com.lemon.permission.NetworkMonitor;
import com.lemon.faceu.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * 获取网络类型
 */
public class GetNetworkTask extends WebJsTask {
    private static final String TAG = "GetNetworkTask";
    private final String callbackId;

    /**
     * 构造函数
     * @param callback Js任务回调
     */
    public GetNetworkTask(Activity activity, Callback callback, String callbackId) {
        super(activity, callback);
        this.callbackId = callbackId;
    }

    public void execute() {
        // With a null or empty callback id there is nobody to reply to, so nothing is sent.
        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject res = new JSONObject();
            try {
                res.put("type", getNetworkType());
                callback.dispatch("getNetwork", res, callbackId);
            } catch (Throwable e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    private String getNetworkType() {
        NetworkMonitor.NetworkType networkType = NetworkMonitor.INSTANCE.getNetworkType();
        String type;
        switch (networkType) {
            case NETWORK_2G:
                type = "2g";
                break;
            case NETWORK_3G:
                type = "3g";
                break;
            case NETWORK_4G:
                type = "4g";
                break;
            case NETWORK_WIFI:
                type = "wifi";
                break;
            // Any other value, including no connection, is reported as "none".
            default:
                type = "none";
                break;
        }
        return type;
    }

    @Override
    public int getType() {
        return WebJsTask.TYPE_DEFAULT;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isSameTask(WebJsTask another) {
        // This never matches another task, so each request counts as distinct.
        return false;
    }

    @Override
    public void loadParams(String params) {

    }

}
