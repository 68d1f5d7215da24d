/*
 * Collects the state of one capture into the ParamsManager report parameters and turns it into a
 * report JSON. applyCameraParams first clears ParamsManager. It then copies in the caller's
 * CameraParams fields, the current effect selections and ids from FilterManager, strength and
 * level lookups, and stored global settings. Finally it asks ParamsManager for the JSON and writes
 * it back into the same CameraParams. CameraParams serves as both input and output: two camera
 * type fields are consumed and blanked, and reportJson is filled. The order matters, because the
 * JSON is built only after every setter has run.
 */
package com.draletro.beauty.report2;

import android.text.TextUtils;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageExposureFilter;
import com.draletro.beauty.basisplatform.appsetting.AppSettingPresenter;
import com.draletro.beauty.effect.FilterManager;
import com.draletro.beauty.params.ParamsManager;
import com.draletro.beauty.params.PictureParams;
import com.draletro.beauty.params.VideoParams;
import com.lm.camerabase.detect.DirectionDetector;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CameraSettingsApplier {

    /**
     * Mutable holder filled by the caller before applyCameraParams. Most fields are only read, but
     * that call resets pictureCameraType and videoCameraType to "" and overwrites reportJson.
     */
    public static class CameraParams {
        public boolean flashOn;
        public String sourceId;
        public String pictureCameraType;
        public String videoCameraType;
        public long timestamp;
        public boolean statusFlag;
        public boolean secondaryFlag;
        public boolean isFrontCamera;
        public String scaleMode;
        public BaseFilter beautyFilter;
        public int captureMode;
        public int orientation;
        public boolean skipAcneRemoval;
        public GPUImageExposureFilter exposureFilter;
        public JSONObject reportJson;
        public int delayTake;
        public boolean guideLine;
        public long durationMs;
        public DirectionDetector directionDetector;

        public String iso;
        public String lightState;
        public String extraInfo;
    }

    /**
     * Runs the whole transfer in one pass. params must be non-null; the nullable object fields
     * beautyFilter, exposureFilter and directionDetector are checked before use.
     */
    public static void applyCameraParams(CameraParams params) {
        // Clearing first keeps values from an earlier capture out of this report when a field is
        // left unset below.
        ParamsManager.clearAll();
        ParamsManager.setFlash(params.flashOn);
        ParamsManager.setCamera(params.isFrontCamera ? "front" : "rear");
        ParamsManager.setTimestamp(params.timestamp);

        ParamsManager.setSourceId(params.sourceId);

        // Each known category key sends its selected name to one ParamsManager setter. Keys that
        // match no branch are skipped, and a key missing from the map leaves its setter uncalled
        // after the clear above.
        Map<String, String> map = FilterManager.fillSelectedNames(null);
        Set<String> keys = map.keySet();
        for (String key : keys) {
            if (TextUtils.equals(key, "滤镜")) {
                ParamsManager.setFilterName(map.get(key));
            } else if (TextUtils.equals(key, "美颜")) {
                ParamsManager.setAspectRatio(map.get(key));
            } else if (TextUtils.equals(key, "美型")) {
                ParamsManager.setMusicId(map.get(key));
            } else if (TextUtils.equals(key, "口红")) {
                ParamsManager.setLipstick(map.get(key));
            } else if (TextUtils.equals(key, "修容")) {
                ParamsManager.setBodyShape(map.get(key));
            } else if (TextUtils.equals(key, "腮红")) {
                ParamsManager.setBlusher(map.get(key));
            } else if (TextUtils.equals(key, "眉毛")) {
                ParamsManager.setEyebrow(map.get(key));
            } else if (TextUtils.equals(key, "风格")) {
                ParamsManager.setStyle(map.get(key));
            } else if (TextUtils.equals(key, "美白")) {
                ParamsManager.setReshapeWhiteningId(map.get(key));
            }
        }
        ParamsManager.setTouchingScreen(params.statusFlag);
        // The camera types move into the VideoParams and PictureParams singletons and are blanked
        // on params, so reusing the same CameraParams without refilling them passes "" next time.
        VideoParams.getInstance().cameraType = params.videoCameraType;
        PictureParams.getInstance().cameraType = params.pictureCameraType;
        params.pictureCameraType = "";
        params.videoCameraType = "";

        // The item id joins the device id and the current time in milliseconds with "_", so calls
        // in different milliseconds get different ids.
        ParamsManager.setItemId(DeviceInfo.getDeviceId() + "_" + System.currentTimeMillis());
        // Ids and version strings are fetched per FilterManager type code (5, 3 and 4), and the
        // strength for type 5 is looked up by that id.
        String filter = FilterManager.getIdByType(5);
        String filter_rate = FilterManager.getVersionByType(5);
        double filter_strength =
                FilterStrengthManager.getInstance().get(filter, 5);
        String sticker = FilterManager.getIdByType(3);
        String sticker_rate = FilterManager.getVersionByType(3);

        String lut = FilterManager.getIdByType(4);
        String beauty = FilterManager.getVersionByType(4);

        // parseLong throws when the lut id is null or not a decimal long, and any exception from
        // loadConfig is caught as well. In both cases the callback is set to null and the report
        // goes on.
        try {
            long lutId = Long.parseLong(lut);
            ParamsManager.setCallback(FaceAdjustConfigData.loadConfig(lutId));
        } catch (Exception  e) {
            ParamsManager.setCallback(null);
        }

        ParamsManager.setBuffingRate(FilterManager.getCachedFilterType());
        ParamsManager.setReshapeRate(FilterManager.pendingFilterType);
        ParamsManager.setFilterId(filter);
        ParamsManager.setFilterRate(filter_strength);
        ParamsManager.setMakeupId(filter_rate);
        ParamsManager.setStickerId(sticker);
        ParamsManager.setFaceShapeId(sticker_rate);
        ParamsManager.setLutId(lut);
        ParamsManager.setFaceSticker(lut);
        ParamsManager.setBeautyId(beauty);

        ParamsManager.setWatermark(AppSettingPresenter.getWatermarkSetting());
        //设置视频方向，相机旋转方向
        if (params.captureMode == 1) {
            ParamsManager.setOrientation(params.directionDetector == null ? 1 : params.directionDetector.getDirection());
        } else {
            ParamsManager.setOrientation(params.orientation);
        }
        ParamsManager.getVideoParams().videoScale = params.scaleMode;
        // Integer division truncates to whole seconds: 2500 ms gives 2 and 999 ms gives 0.
        ParamsManager.getVideoParams().duration = params.durationMs / 1000;
        ParamsManager.getPictureParams().focusMode = params.scaleMode;

        //设置拍照类型
        int hdSystemOn = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20171, 2);
        int hdShootMode =  CompatConfig.cameraInfo.hdShootMode;

        if (hdShootMode <= 0) {
            if (hdSystemOn == 1) {
                hdSystemOn = 0;
            }
        }
        if (hdSystemOn == 2 && hdShootMode == 2) {
            hdSystemOn = 1;
        }
        ParamsManager.getPictureParams().hdTakeMode = String.valueOf(hdSystemOn);

        int def = 0;
        // The acne level comes from global store key 20190 with default 0, and is forced to 0 when
        // skipAcneRemoval is set.
        int acneBeautifySysLevel = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20190,
                def);


        if (params.skipAcneRemoval) {
            acneBeautifySysLevel = 0;
        }
        ParamsManager.getPictureParams().removeAcne = String.valueOf(acneBeautifySysLevel);
        // The level is looked up by the beauty filter's id with -1 as the default; without a
        // filter it is explicitly set to null.
        if (params.beautyFilter != null) {
            ParamsManager.setBeautyLevel(
                    AppCore.getInstance().getFaceModelLevelStorage().getLevel(params.beautyFilter.getFilterId(), -1));
        } else {
            ParamsManager.setBeautyLevel(null);
        }
        // The exposure value is divided by 100, so 50 becomes 0.5F; with no exposure filter the
        // report gets 0.0F.
        ParamsManager.setExposureRate(params.exposureFilter == null ? 0.0F : params.exposureFilter.getExposureValue() / 100.0F);
        //ISO
        ParamsManager.setIso(params.iso);
        //延时拍摄
        ParamsManager.setDelayTake(params.delayTake);
        //辅助线
        ParamsManager.setGuideLine(params.guideLine);
        //闪光补光
        ParamsManager.setLightState(params.lightState);
        ParamsManager.setExtraInfo(params.extraInfo);
        // Built last so the JSON reflects every setter above; captureMode is passed along to it.
        params.reportJson = ParamsManager.toReportJson(params.captureMode);
    }
}
