/*
 * Static facade that keeps the picture and video parameter singletons in step for analytics: most
 * setters normalise their input and write the same value into both records, and toReportJson reads
 * the record chosen by mode into a flat JSON object. Makeup setters parse a numeric resource id,
 * look up its name in the app's effect storage and its strength in FilterStrengthManager, then
 * store all three. State lives in the singletons, so values persist across calls until clearAll
 * drops them and the next getInstance builds fresh defaults. Apart from the synchronized
 * getInstance, nothing here is locked.
 */
package com.draletro.beauty.params;

import android.text.TextUtils;

import com.lemon.faceu.common.config3.FaceAdjustConfigData.FaceAdjustLevels;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsManager {

    /**
     * Set by each toReportJson call; -1 means no report has been built yet.
     */
    public static int currentMode = -1;

    public static final String CLOSE_VALUE = "close";
    public static final int DEFAULT_INT = 0;
    public static final String NONE_LABEL = "无";
    public static final String NULL_VALUE = "null";
    public static final String DELAY_3S = "3s";
    public static final String DELAY_7S = "7s";
    public static final String DEFAULT_LABEL = "默认";
    public static final String NONE_FACIAL = "None_facialfeatures";
    public static final String NONE_LIPS = "None_lips";
    public static final String NONE_BLUSHER = "None_blusher";
    public static final String NONE_EYEBROW = "None_eyebrow";
    public static final String ORIGINAL_LABEL = "原图";
    public static final String MAX_DURATION = "5000000";
    private static FeatureChecker featureChecker;

    /**
     * Both getters return the shared singleton, creating it with default field values on first use
     * or after clearAll.
     */
    public static VideoParams getVideoParams() {
        return VideoParams.getInstance();
    }

    public static PictureParams getPictureParams() {
        return PictureParams.getInstance();
    }

    /**
     * Drops both singletons, so the next access builds fresh records and every earlier value,
     * including picture-only ones such as delayTake, is lost.
     */
    public static void clearAll() {
        VideoParams.clearInstance();
        PictureParams.clearInstance();
    }

    /**
     * The flag becomes the string "on" or "off", which toReportJson sends as flash.
     */
    public static void setFlash(boolean open) {
        final String value = open ? "on" : "off";
        VideoParams.getInstance().flashMode = value;
        PictureParams.getInstance().flashMode = value;
    }

    public static void setTouchingScreen(boolean value) {
        final String v = value ? "on" : "off";
        VideoParams.getInstance().touchingScreen = v;
        PictureParams.getInstance().touchingScreen = v;
    }

    public static void setCamera(String camera) {
        // A null or empty camera is ignored, so the previous value stays rather than being
        // cleared.
        if (TextUtils.isEmpty(camera)) {
            return;
        }
        VideoParams.getInstance().cameraFacing = camera;
        PictureParams.getInstance().cameraFacing = camera;
    }

    public static void setPreviewSize(String size) {
        // Same guard as setCamera: null or empty keeps the old preview size.
        if (TextUtils.isEmpty(size)) {
            return;
        }
        VideoParams.getInstance().previewSize = size;
        PictureParams.getInstance().previewSize = size;
    }

    /**
     * No empty check here, unlike setPreviewSize, so null or "" overwrites both records.
     */
    public static void setRecordQuality(String size) {
        VideoParams.getInstance().recordQuality = size;
        PictureParams.getInstance().recordQuality = size;
    }

    //时间戳
    public static void setTimestamp(long timestamp) {
        VideoParams.getInstance().timestamp = timestamp;
        PictureParams.getInstance().timestamp = timestamp;
    }

    public static void setFilterName(String name) {
        // Null, empty or ORIGINAL_LABEL all become the string "null", so no filter and the
        // original picture report the same; for example ORIGINAL_LABEL is stored as "null".
        if (TextUtils.isEmpty(name) || ORIGINAL_LABEL.equals(name)) {
            name = NULL_VALUE;
        }
        VideoParams.getInstance().filterName = name;
        PictureParams.getInstance().filterName = name;
    }

    public static void setAspectRatio(String value) {
        // Null becomes "", so aspectRatio never holds null after this call.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        VideoParams.getInstance().aspectRatio = value;
        PictureParams.getInstance().aspectRatio = value;
    }

    public static void setMusicId(String id) {
        // A null or empty id is stored as the string "null" rather than left blank.
        if (TextUtils.isEmpty(id)) {
            id = NULL_VALUE;
        }
        VideoParams.getInstance().musicId = id;
        PictureParams.getInstance().musicId = id;
    }

    /**
     * Rotation 0 maps to landscape_left, 1 to portrait, 2 to landscape_right and 3 to upside_down;
     * any other value, such as -1 or 5, keeps the initial "portrait".
     */
    public static void setOrientation(int rotation) {
        String orientation = "portrait";
        switch (rotation) {
            case 0:
                orientation = "landscape_left";
                break;
            case 1:
                orientation = "portrait";
                break;
            case 2:
                orientation = "landscape_right";
                break;
            case 3:
                orientation = "upside_down";
                break;
            default:
                break;
        }
        VideoParams.getInstance().orientation = orientation;
        PictureParams.getInstance().orientation = orientation;
    }

    /**
     * Stored as given, so null clears the text in both records.
     */
    public static void setText(String text) {
        VideoParams.getInstance().text = text;
        PictureParams.getInstance().text = text;
    }

    /**
     * tags must not be null because isEmpty is called on it; an empty list is ignored and the old
     * list stays. Both records get the same list reference, so later changes to it show in both.
     */
    public static void setTagList(List<String> tags) {
        if (tags.isEmpty()) {
            return;
        }
        VideoParams.getInstance().tagList = tags;
        PictureParams.getInstance().tagList = tags;
    }

    public static void setEntrance(String source) {
        VideoParams.getInstance().entrance = source;
        PictureParams.getInstance().entrance = source;
    }

    public static void setWatermark(String watermark) {
        // "empty" is turned into "null" before the emptiness check, so "empty" is stored as "null"
        // while null or "" leaves the previous watermark untouched.
        if ("empty".equals(watermark)) {
            watermark = NULL_VALUE;
        }

        if (TextUtils.isEmpty(watermark)) {
            return;
        }

        VideoParams.getInstance().watermark = watermark;
        PictureParams.getInstance().watermark = watermark;
    }

    /**
     * Mode 1 builds the picture report and mode 2 the video report; any other mode returns an
     * empty object. A JSONException is logged and the partly filled object is returned, so the
     * result is never null.
     */
    public static JSONObject toReportJson(int mode) {
        JSONObject base = new JSONObject();
        currentMode = mode;
        BaseParams params = null;

        try {
            switch (mode) {
                //图片
                case 1:
                    params = PictureParams.getInstance();
                    // Picture-only keys; delay_take holds "close", "3s" or "7s" as set by
                    // setDelayTake.
                    base.put("delay_take", PictureParams.getInstance().delayTake);
                    base.put("HD_take_mode", PictureParams.getInstance().hdTakeMode);
                    base.put("remove_acne", PictureParams.getInstance().removeAcne);
                    break;
                //视频
                case 2:
                    params = VideoParams.getInstance();
                    base.put("video_scale", VideoParams.getInstance().videoScale);
                    // Concatenation turns the long into a string, for example 15000 becomes
                    // "15000".
                    base.put("duration", "" + VideoParams.getInstance().duration);
                    base.put("bgm", VideoParams.getInstance().bgm);
                    base.put("is_original_sound", VideoParams.getInstance().originalSound);
                    String gifEmoji = VideoParams.getInstance().gifEmoji;
                    // A null or empty gifEmoji is reported as "0"; any other value is passed
                    // through as is.
                    base.put("is_gif_emoji", TextUtils.isEmpty(gifEmoji) ? "0" : gifEmoji);
                    break;
                default:
                    break;
            }

            // Shared keys are added only when a mode matched, which keeps the default branch
            // empty.
            if (params != null) {
                base.put("guide_line", params.guideLine);
                base.put("touching_screen", params.touchingScreen);
                base.put("flash", params.flashMode);
                base.put("camera", params.cameraFacing);
                base.put("filter", params.filterName);
                base.put("orientation", params.orientation);
                // Null or empty filterId is sent as "", so the key is always present.
                if (!TextUtils.isEmpty(params.filterId)) {
                    base.put("filter_id", params.filterId);
                } else {
                    base.put("filter_id", "");
                }
                base.put("filter_rate", params.filterRate);
                base.put("id", params.itemId);
                base.put("reshape_buffing_rate",params.buffingRate);
                base.put("watermark", params.watermark);
                base.put("exposure_rate", params.exposureRate);
                base.put("ISO", params.iso);
                // The value under reshape_whitening_rate is the strength string that
                // setReshapeWhiteningId stored, not an id.
                base.put("reshape_whitening_rate", params.reshapeWhiteningId);
            }
        } catch (JSONException e) {
            Logger.w("ContentValues", e.toString());
            e.printStackTrace();
        }
        return base;
    }

    /**
     * No range check; the value goes straight into both records and is reported as
     * reshape_buffing_rate.
     */
    public static void setBuffingRate(int i) {
        VideoParams.getInstance().buffingRate = i;
        PictureParams.getInstance().buffingRate = i;
    }

    public static void setReshapeRate(int i) {
        VideoParams.getInstance().reshapeRate = i;
        PictureParams.getInstance().reshapeRate = i;
    }


    public static void setFilterId(String filterId) {
        VideoParams.getInstance().filterId = filterId;
        PictureParams.getInstance().filterId = filterId;
    }

    /**
     * Stored unchanged and reported as filter_rate; no clamping is applied.
     */
    public static void setFilterRate(double filterRate) {
        VideoParams.getInstance().filterRate = filterRate;
        PictureParams.getInstance().filterRate = filterRate;
    }

    public static void setMakeupId(String makeupId) {
        VideoParams.getInstance().makeupId = makeupId;
        PictureParams.getInstance().makeupId = makeupId;
    }

    public static void setStickerId(String stickerId) {
        VideoParams.getInstance().stickerId = stickerId;
        PictureParams.getInstance().stickerId = stickerId;
    }

    public static void setFaceShapeId(String faceShapeId) {
        VideoParams.getInstance().faceShapeId = faceShapeId;
        PictureParams.getInstance().faceShapeId = faceShapeId;
    }

    public static void setLutId(String lutId) {
        VideoParams.getInstance().lutId = lutId;
        PictureParams.getInstance().lutId = lutId;
    }

    public static void setBeautyId(String beautyId) {
        VideoParams.getInstance().beautyId = beautyId;
        PictureParams.getInstance().beautyId = beautyId;
    }

    public static void setItemId(String itemId) {
        VideoParams.getInstance().itemId = itemId;
        PictureParams.getInstance().itemId = itemId;
    }

    public static void setSegmentId(String segmentId) {
        VideoParams.getInstance().segmentId = segmentId;
        PictureParams.getInstance().segmentId = segmentId;
    }

    /**
     * Both records hold the same callback object, written through the package-private field.
     */
    public static void setCallback(FaceAdjustLevels callback) {
        VideoParams.getInstance().callback = callback;
        PictureParams.getInstance().callback = callback;
    }

    /**
     * Looks the effect up by id in the app's effect storage and returns its name, or null when no
     * effect has that id; the makeup setters then store that null as the name.
     */
    private static String getResourceName(long id) {
        FilterEffect makeupEffect = AppCore.getInstance().getEffectStorageV2().getEffectById(id);
        if (makeupEffect == null) {
            return null;
        }
        return makeupEffect.getName();
    }

    /**
     * Same lookup as getResourceName but returns the display name; only setStyle uses it.
     */
    private static String getResourceDisplayName(long id) {
        FilterEffect makeupEffect = AppCore.getInstance().getEffectStorageV2().getEffectById(id);
        if (makeupEffect == null) {
            return null;
        }
        return makeupEffect.getDisplayName();
    }

    //贴纸
    public static void setFaceSticker(String faceStickerId) {
        if (StringUtils.isNullOrEmpty(faceStickerId)) {
            return;
        }
        long id = StringUtils.parseLong(faceStickerId);
        if (id == 0) {
            return;
        }
        String name = getResourceName(id);
        VideoParams.getInstance().faceStickerName = name;
        PictureParams.getInstance().faceStickerName = name;
        VideoParams.getInstance().faceStickerId = faceStickerId;
        PictureParams.getInstance().faceStickerId = faceStickerId;
        // The long id is narrowed to int for the strength lookup, so ids above Integer.MAX_VALUE
        // wrap to a different key.
        String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
        VideoParams.getInstance().faceStickerIndex = selectIndex;
        PictureParams.getInstance().faceStickerIndex = selectIndex;
    }

    //口红
    public static void setLipstick(String lipstickId) {
        if (StringUtils.isNullOrEmpty(lipstickId)) {
            return;
        }
        long id = StringUtils.parseLong(lipstickId);

        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().lipstickName = name;
        PictureParams.getInstance().lipstickName = name;
        VideoParams.getInstance().lipstickId = lipstickId;
        PictureParams.getInstance().lipstickId = lipstickId;

        if (id != 42001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().lipstickIndex = selectIndex;
            PictureParams.getInstance().lipstickIndex = selectIndex;
        }
    }

    //腮红
    public static void setBlusher(String blusherId) {
        if (StringUtils.isNullOrEmpty(blusherId)) {
            return;
        }
        long id = StringUtils.parseLong(blusherId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().blusherName = name;
        PictureParams.getInstance().blusherName = name;
        VideoParams.getInstance().blusherId = blusherId;
        PictureParams.getInstance().blusherId = blusherId;

        if (id != 40001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().blusherIndex = selectIndex;
            PictureParams.getInstance().blusherIndex = selectIndex;
        }
    }

    //眉毛
    public static void setEyebrow(String eyebrowId) {
        if (StringUtils.isNullOrEmpty(eyebrowId)) {
            return;
        }
        long id = StringUtils.parseLong(eyebrowId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().eyebrowName = name;
        PictureParams.getInstance().eyebrowName = name;
        VideoParams.getInstance().eyebrowId = eyebrowId;
        PictureParams.getInstance().eyebrowId = eyebrowId;

        if (id != 44001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().eyebrowIndex = selectIndex;
            PictureParams.getInstance().eyebrowIndex = selectIndex;
        }
    }

    //眼影
    public static void setEyeShadow(String eyeShadowId) {
        if (StringUtils.isNullOrEmpty(eyeShadowId)) {
            return;
        }
        long id = StringUtils.parseLong(eyeShadowId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().eyeShadowName = name;
        PictureParams.getInstance().eyeShadowName = name;
        VideoParams.getInstance().eyeShadowId = eyeShadowId;
        PictureParams.getInstance().eyeShadowId = eyeShadowId;

        if (id != 46001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().eyeShadowIndex = selectIndex;
            PictureParams.getInstance().eyeShadowIndex = selectIndex;
        }
    }

    //眼线
    public static void setEyeLiner(String eyeLinerId) {
        if (StringUtils.isNullOrEmpty(eyeLinerId)) {
            return;
        }
        long id = StringUtils.parseLong(eyeLinerId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().eyeLinerName = name;
        PictureParams.getInstance().eyeLinerName = name;
        VideoParams.getInstance().eyeLinerId = eyeLinerId;
        PictureParams.getInstance().eyeLinerId = eyeLinerId;
        if (id != 47001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().eyeLinerIndex = selectIndex;
            PictureParams.getInstance().eyeLinerIndex = selectIndex;
        }
    }

    //面部
    public static void setFacialFeature(String facialFeatureId) {
        if (StringUtils.isNullOrEmpty(facialFeatureId)) {
            return;
        }
        long id = StringUtils.parseLong(facialFeatureId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().facialFeatureName = name;
        VideoParams.getInstance().facialFeatureId = facialFeatureId;
        PictureParams.getInstance().facialFeatureId = facialFeatureId;
        PictureParams.getInstance().facialFeatureName = name;

        if (id != 48001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().facialFeatureIndex = selectIndex;
            PictureParams.getInstance().facialFeatureIndex = selectIndex;
        }
    }

    //发型
    public static void setHairStyle(String hairStyleId) {
        if (StringUtils.isNullOrEmpty(hairStyleId)) {
            return;
        }
        long id = StringUtils.parseLong(hairStyleId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().hairStyleName = name;
        PictureParams.getInstance().hairStyleName = name;
        VideoParams.getInstance().hairStyleId = hairStyleId;
        PictureParams.getInstance().hairStyleId = hairStyleId;
        if (id != 49001) {
            String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));
            VideoParams.getInstance().hairStyleIndex = selectIndex;
            PictureParams.getInstance().hairStyleIndex = selectIndex;
        }
    }

    //体型
    public static void setBodyShape(String bodyShapeId) {
        if (StringUtils.isNullOrEmpty(bodyShapeId)) {
            return;
        }

        long id = StringUtils.parseLong(bodyShapeId);
        if (id == 0) {
            return;
        }

        String name = getResourceName(id);
        VideoParams.getInstance().bodyShapeName = name;
        PictureParams.getInstance().bodyShapeName = name;
        VideoParams.getInstance().bodyShapeId = bodyShapeId;
        PictureParams.getInstance().bodyShapeId = bodyShapeId;

        String selectIndex = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));

        VideoParams.getInstance().bodyShapeIndex = selectIndex;
        PictureParams.getInstance().bodyShapeIndex = selectIndex;

    }

    //风格
    public static void setStyle(String styleId) {
        if (StringUtils.isNullOrEmpty(styleId)) {
            return;
        }

        long id = StringUtils.parseLong(styleId);
        if (id == 0) {
            return;
        }

        String name = getResourceDisplayName(id);
        VideoParams.getInstance().styleName = name;
        PictureParams.getInstance().styleName = name;
        VideoParams.getInstance().styleId = styleId;
        PictureParams.getInstance().styleId = styleId;

        String filterStrength = String.valueOf(FilterStrengthManager.getInstance().getStrengthForKey("Sytle_Filter", (int) id));
        String makeupStrength = String.valueOf(FilterStrengthManager.getInstance().getStrengthForKey("Sytle_Makeup", (int) id));

        VideoParams.getInstance().styleFilterId = filterStrength;
        VideoParams.getInstance().styleMakeupId = makeupStrength;

        PictureParams.getInstance().styleFilterId = filterStrength;
        PictureParams.getInstance().styleMakeupId = makeupStrength;
    }

    /**
     * Only the strength for the id is kept, as a string; the id itself is not stored anywhere, and
     * null, empty or 0 leaves the old value.
     */
    public static void setReshapeWhiteningId(String reshapeWhiteningId) {
        if (StringUtils.isNullOrEmpty(reshapeWhiteningId)) {
            return;
        }

        long id = StringUtils.parseLong(reshapeWhiteningId);
        if (id == 0) {
            return;
        }

        String strength = String.valueOf(FilterStrengthManager.getInstance().getStrength((int) id));

        VideoParams.getInstance().reshapeWhiteningId = strength;
        PictureParams.getInstance().reshapeWhiteningId = strength;
    }

    public static void setExposureRate(float rate) {
        VideoParams.getInstance().exposureRate = rate;
        PictureParams.getInstance().exposureRate = rate;
    }

    public static void setSourceId(String id) {
        VideoParams.getInstance().sourceId = id;
        PictureParams.getInstance().sourceId = id;
    }

    /**
     * Integer allows null, which clears the level in both records.
     */
    public static void setBeautyLevel(Integer level) {
        VideoParams.getInstance().beautyLevel = level;
        PictureParams.getInstance().beautyLevel = level;
    }

    public static void setIso(String iso) {
        VideoParams.getInstance().iso = iso;
        PictureParams.getInstance().iso = iso;
    }

    /**
     * Only the picture record has this value set here; the video record keeps its default "off".
     */
    public static void setLightState(String value) {
        PictureParams.getInstance().lightState = value;
    }

    public static void setExtraInfo(String info) {
        PictureParams.getInstance().extraInfo = info;
        VideoParams.getInstance().extraInfo = info;
    }

    /**
     * Position 0 gives "close", 1 gives "3s" and 2 gives "7s"; any other position, such as 5,
     * falls back to "close". Only the picture record has this field.
     */
    public static void setDelayTake(int position) {
        switch (position) {
            case 0:
                PictureParams.getInstance().delayTake = CLOSE_VALUE;
                break;
            case 1:
                PictureParams.getInstance().delayTake = DELAY_3S;
                break;
            case 2:
                PictureParams.getInstance().delayTake = DELAY_7S;
                break;
            default:
                PictureParams.getInstance().delayTake = CLOSE_VALUE;
                break;
        }
    }

    /**
     * The literals match CLOSE_VALUE, so a disabled guide line reports "close" as the field
     * default does.
     */
    public static void setGuideLine(boolean enable) {
        VideoParams.getInstance().guideLine = enable ? "open" : "close";
        PictureParams.getInstance().guideLine = enable ? "open" : "close";
    }

    /**
     * Replaces any earlier checker in the static field; null is accepted.
     */
    public static void setFeatureChecker(FeatureChecker checker) {
        featureChecker = checker;
    }
}
