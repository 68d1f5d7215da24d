/*
 * Collects device, app and login details into JSON and sends them to the page as "getInfo", tagged
 * with the pageTag given at construction. The task takes no parameters, never matches another task
 * and has nothing to cancel, so execute is the only step that acts. Top-level fields describe the
 * device and user. The nested header object holds request-style values, including a signature
 * built from values it also carries.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.config2.VersionConfig;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.system.SignUtil;
import com.lemon.faceu.sdk.utils.FileRemover;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息并回传给JS
 */
public class FeedBackTask extends WebJsTask {
    private static final String TAG = "FeedBackTask";
    private String pageTag;

    /**
     * 构造函数
     *
     * @param callback Js任务回调
     */
    public FeedBackTask(Activity activity, WebJsTask.Callback callback, String pageTag) {
        super(activity, callback);
        this.pageTag = pageTag;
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
        return false;
    }

    @Override
    public void loadParams(String params) {

    }

    @Override
    public void execute() {
        JSONObject jsonObj = new JSONObject();

        try{
            // These locals feed both the header fields and the signature, so each value is read
            // once and the signed values equal the ones sent.
            String appVersion = AppCore.getInstance().getCachedValue();
            String platform = String.valueOf(AppCore.getInstance().getPlatform());
            String vr = String.valueOf(StoragePaths.BUILD_VERSION);
            // 设备ID
            String tdid = AppCore.getInstance().getDeviceId();
            // 安装ID
            String tiid = AppCore.getInstance().getInstallId();
            // Seconds, not milliseconds; HDR-Device-Time and the signature both use this same
            // value.
            String currentTime = String.valueOf(MiscUtil.getCurrentTimeSeconds());

            jsonObj.put("ac", DeviceInfo.getAccessType());
            jsonObj.put("device_type", DeviceInfo.getManufacturer() + " " + DeviceInfo.getModel());
            jsonObj.put("uuid", DeviceInfo.getUuid());
            jsonObj.put("openudid", DeviceInfo.getOpenUdid(activity));
            // Two spaces separate the ROM name and version, unlike the single space in
            // device_type.
            jsonObj.put("rom", DeviceInfo.getRomName() + "  " + DeviceInfo.getRomVersion());
            jsonObj.put("update_version_code", DeviceInfo.getUpdateVersionCode());
            // Logged-out users get an empty uid and token rather than a missing key.
            jsonObj.put("uid", (AppCore.getInstance().getLoginInfo() == null ) ? "" : AppCore.getInstance().getLoginInfo().getUid());
            jsonObj.put("token", (AppCore.getInstance().getLoginInfo() == null ) ? "" : AppCore.getInstance().getLoginInfo().getToken());
            jsonObj.put("app_id", VersionConfig.getVersionCode());
            jsonObj.put("app_name", VersionConfig.getFlavorTag());

            // 扩展字段
            JSONObject headers = new JSONObject();
            headers.put("lan", DeviceInfo.getLanguage());
            headers.put("loc", AppCore.getInstance().getLocation());
            headers.put("pf", platform);
            headers.put("vr", vr);
            headers.put("sysvr", AppCore.getInstance().getSysVersion());
            headers.put("ch", StoragePaths.CHANNEL);
            headers.put("ssid", appVersion);
            // A fixed string, unlike vr and app_id, which come from the build.
            headers.put("appvr", "1.0.0");
            headers.put("HDR-TDID", tdid);
            headers.put("HDR-TIID", tiid);
            headers.put("HDR-Device-Time", currentTime);
            // 签名
            headers.put("HDR-Sign", SignUtil.buildSign(platform,vr,currentTime,tdid,tiid,appVersion));
            // 签名版本
            headers.put("HDR-Sign-Ver", SignUtil.getSignVersion());
            // uid
            headers.put("uid", (AppCore.getInstance().getLoginInfo() == null ) ? "" : AppCore.getInstance().getLoginInfo().getUid());
            // 启用压缩
            headers.put("COMPRESSED", "1");
            // 设备ID
            headers.put("did", DeviceInfo.getUuid());
            // 设备机型信息
            headers.put("model", FileRemover.encode(DeviceInfo.getModel()));
            // Model, manufacturer and GPU renderer go through FileRemover.encode before being
            // stored, unlike the raw device_type above.
            headers.put("manu", FileRemover.encode(DeviceInfo.getManufacturer()));
            // GPU信息
            headers.put("GPURender", FileRemover.encode(DeviceInfo.getGpuInfo(AppCore.getInstance().getContext()).renderer));

            // The headers sit under "header", and the whole object is wrapped again as
            // {"deviceInfo": ...} before dispatch.
            jsonObj.put("header", headers);
            callback.dispatch("getInfo", new JSONObject().put("deviceInfo", jsonObj), pageTag);
        } catch (JSONException e) {
            // A JSON error skips the dispatch, so the page gets no reply.
            e.printStackTrace();
        }
    }
}
