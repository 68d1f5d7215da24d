/*
 * Holds the camera values of the compatibility config as public fields with defaults, plus two
 * per-facing preview presets that are not config keys. Two helpers read the fields: isSupportZsl
 * picks frontZsl or backZsl by facing, and getHdPicResizeInfo parses hdPicResize into sizes by
 * name.
 */
package com.lemon.faceu.common.compatibility;

import android.graphics.Point;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera values of the device-compatibility config ("camera_KEY=VALUE").
 */
public class SvrCameraInfo extends ConfigGroup {
    @CompatConfig.ConfigField(key = "previewMode") public int previewMode = 0;
    @CompatConfig.ConfigField(key = "directionCW") public boolean mDirectionCW = false;
    @CompatConfig.ConfigField(key = "twelveDegree") public int mTwelveDegree = 0;
    @CompatConfig.ConfigField(key = "captureType") public int captureType = 0;
    @CompatConfig.ConfigField(key = "compatInfo") public String compatInfo = "";
    @CompatConfig.ConfigField(key = "hdEnabled") public boolean hdEnabled = false;
    @CompatConfig.ConfigField(key = "hdShootMode") public int hdShootMode = 0;
    @CompatConfig.ConfigField(key = "hqSdkVersion") public int hqSdkVersion = 0;
    @CompatConfig.ConfigField(key = "hqSupport") public int hqSupport = 0;
    /**
     * The one flag in this group that defaults to true.
     */
    @CompatConfig.ConfigField(key = "screenFlashSupported") public boolean screenFlashSupported = true;
    /** "name:WIDTHxHEIGHT" entries separated by '|'. */
    @CompatConfig.ConfigField(key = "hdPicResize") public String hdPicResize = "";
    @CompatConfig.ConfigField(key = "maxCaptureCount") public int maxCaptureCount = 0;
    @CompatConfig.ConfigField(key = "defaultPictureSize") public int defaultPictureSize = 0;
    @CompatConfig.ConfigField(key = "captureSize") public int captureSize = 0;
    @CompatConfig.ConfigField(key = "highQualityCaptureSize") public int highQualityCaptureSize = 0;
    @CompatConfig.ConfigField(key = "frontZsl") public boolean frontZsl = false;
    @CompatConfig.ConfigField(key = "backZsl") public boolean backZsl = false;
    /**
     * These carry no ConfigField annotation, unlike the fields above; each starts with
     * hasPresetPreviewSize false and both sizes 0.
     */
    public final PresetSize frontCameraConfig = new PresetSize();
    public final PresetSize backCameraConfig = new PresetSize();

    /** A preview size fixed for one camera facing. */
    public static class PresetSize {
        public boolean hasPresetPreviewSize;
        public int presetPreviewWidth;
        public int presetPreviewHeight;
    }

    public boolean isSupportZsl(boolean front) {
        return front ? frontZsl : backZsl;
    }

    /** The picture sizes of hdPicResize by name; empty when none is set. */
    public Map<String, Point> getHdPicResizeInfo() {
        Map<String, Point> result = new HashMap<>();
        // Example: "front:1920x1080|back:4000x3000" gives front→(1920,1080) and back→(4000,3000);
        // an empty string splits into one empty entry with no colon, which is skipped, so the map
        // is empty.
        for (String entry : hdPicResize.split("\\|")) {
            String[] kv = entry.split(":");
            // An entry without exactly one colon is skipped, and so is "a:" because split drops
            // the trailing empty part; a size without exactly one 'x', such as "a:1x2x3", is
            // skipped as well.
            String[] wh = kv.length == 2 ? kv[1].split("x") : new String[0];
            if (wh.length == 2) {
                try {
                    // Names and numbers are trimmed; a later entry with the same name replaces an
                    // earlier one, and a number that doesn't parse, as in "a:x10", drops only that
                    // entry.
                    result.put(kv[0].trim(), new Point(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }
}
