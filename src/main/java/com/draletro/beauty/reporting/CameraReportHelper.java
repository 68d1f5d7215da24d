/*
 * Packs a camera snapshot into a flat JSON object for reporting: the caller fills a CameraParams,
 * calls applyCameraParams, then reads reportJson from the same object. The JSON keys do not follow
 * the field names; for instance, deviceName is written under ratio and beautyOption under
 * delete_makeup.
 */
package com.draletro.beauty.reporting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera state that goes with a photo or video report, and the JSON it is reported as.
 */
public class CameraReportHelper {

    /**
     * A mutable holder with no constructor logic: unset fields stay 0, false or null, and
     * reportJson stays null until applyCameraParams runs.
     */
    public static class CameraParams {
        public int directionMode;
        public boolean enableHdr;
        public boolean enableSticker;
        public boolean enableBeauty;
        public int resetLevel;
        public boolean frontCamera;
        public Object directionDetector;
        public int orientation;
        public String deviceName;
        public String filterSetting;
        public String stickerSetting;
        public long startTimeMs;
        public Object resolution;
        public Object filterConfig;
        public String beautyInfo;
        public int maxFaceCount;
        public boolean enableBeautyRender;
        public String beautyExtra;
        public String beautyOption;
        public JSONObject reportJson;
    }

    /** Fills params.reportJson from the other fields. */
    public static void applyCameraParams(CameraParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("direction_mode", params.directionMode);
            json.put("hdr", params.enableHdr ? "on" : "off");
            json.put("sticker", params.enableSticker ? "on" : "off");
            json.put("beauty", params.enableBeauty ? "on" : "off");
            json.put("reset_level", params.resetLevel);
            json.put("camera", params.frontCamera ? "front" : "back");
            // String.valueOf turns a null Object into the text "null", so this key is always
            // present. A null String field put directly, as under ratio, removes that key instead.
            json.put("direction_detector", String.valueOf(params.directionDetector));
            json.put("orientation", params.orientation);
            json.put("ratio", params.deviceName);
            json.put("capture_way", params.filterSetting);
            json.put("trigger_source", params.stickerSetting);
            // Reports the milliseconds since startTimeMs. For example, a start of 1000 with the
            // clock at 4500 gives 3500, while a start of 0 or below reports 0.
            json.put("camera_time", params.startTimeMs > 0 ? System.currentTimeMillis() - params.startTimeMs : 0);
            json.put("resolution", String.valueOf(params.resolution));
            json.put("filter_config", String.valueOf(params.filterConfig));
            json.put("filter_state", params.beautyInfo);
            json.put("max_face_count", params.maxFaceCount);
            json.put("beauty_render", params.enableBeautyRender ? "on" : "off");
            json.put("auto_save", params.beautyExtra);
            json.put("delete_makeup", params.beautyOption);
        } catch (JSONException e) {
            // put with a non-null name does not throw for these values
        }
        // Assigned after the try, so the object is stored even if a put throws; it then holds only
        // the keys put before the failure.
        params.reportJson = json;
    }
}
