/*
 * Holds the capture and beauty state that is reported for analytics, as one mutable record per
 * media kind subclassed by the picture and video params. ParamsManager writes most public fields
 * in pairs, one into each subclass singleton, and reads a subset back in toReportJson. Most
 * strings start as "" so the report gets empty values rather than nulls.
 */
package com.draletro.beauty.params;

import com.lemon.faceu.common.config3.FaceAdjustConfigData.FaceAdjustLevels;

import java.util.ArrayList;
import java.util.List;

public class BaseParams {
    public String cameraType = "";
    public String touchingScreen = "";
    public String flashMode = "";
    public String cameraFacing = "";
    public String previewSize = "";
    public String recordQuality = "";
    public String filterName = "";//当前的滤镜名称

    public String aspectRatio = "";
    public String musicId = "";
    public String orientation = "";//portrait、landscape_left、landscape_right、upside_down
    public String text = "";//正文内容
    public List<String> tagList = new ArrayList<>();
    public String entrance = "";
    public String watermark = "";
    //滤镜的透明度
    public double filterRate = 1;
    public String itemId = "";
    public String segmentId = "";
    public String removeAcne = "";
    /**
     * beautyId through lutId start as null, unlike most strings here; toReportJson reads only
     * filterId among them and maps null or empty to "".
     */
    public String beautyId;
    public Integer beautyLevel;
    public String filterId;
    public String makeupId;
    public String stickerId;
    public String faceShapeId;
    public String lutId;

    public String faceStickerId = "";
    public String lipstickName = "";
    public String blusherName = "";
    public String eyebrowName = "";
    public String eyeShadowName = "";
    public String facialFeatureName = "";
    public String hairStyleName = "";
    public String bodyShapeName = "";

    public String styleName = "";
    public String faceStickerIndex = "";
    public String lipstickIndex = "";
    public String blusherIndex = "";
    public String eyebrowIndex = "";

    public String eyeShadowIndex = "";

    public String eyeLinerName;

    public String eyeLinerId = "";

    public String eyeLinerIndex = "";

    public String facialFeatureIndex = "";
    public String hairStyleIndex = "";
    public String bodyShapeIndex = "";
    /**
     * Despite the Id suffix, ParamsManager stores FilterStrengthManager strengths in these three
     * as decimal strings.
     */
    public String reshapeWhiteningId = "";
    public String styleFilterId = "";
    public String styleMakeupId = "";

    public String faceStickerName = "";

    public String lipstickId = "";

    public String blusherId = "";
    public String eyebrowId = "";

    public String eyeShadowId = "";
    public String facialFeatureId = "";

    public String hairStyleId = "";
    public String bodyShapeId = "";

    public String styleId = "";
    public String sourceId;
    /**
     * Defaults to 0.5 until setExposureRate runs; reported as exposure_rate.
     */
    public float exposureRate = 0.5f;
    public String iso = "";
    public String lightState = "off";
    //指导线状态
    public String guideLine = CLOSE_VALUE;

    public String extraInfo = "";

    /**
     * Integer rates with no range check; only buffingRate is reported, under the key
     * reshape_buffing_rate.
     */
    public int buffingRate = 0;
    public int reshapeRate = 0;

    /**
     * Package-private, so only classes in this package, such as ParamsManager.setCallback, assign
     * it.
     */
    FaceAdjustLevels callback = null;
    public long timestamp;

    public final static String CLOSE_VALUE = "close";
}
