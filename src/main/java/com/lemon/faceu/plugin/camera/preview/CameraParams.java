/*
 * Supplies camera settings to the superclass's camera setup: preview size, picture size, display
 * orientation and capture side length, taken from the compatibility config and two photo flags.
 * The flags forceDefaultSize and hqPhotoMode are set in the constructor or by setPhotoFlags. They
 * decide which picture-size path choosePictureSize takes, whether continuous focus is reported,
 * and which side length getMaxSide returns. choosePictureSize can clear hqPhotoMode when no size
 * fits, and that changes what isContinuousFocus and getMaxSide give on later calls.
 */
package com.lemon.faceu.plugin.camera.preview;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.SvrCameraInfo;
import com.lemon.faceu.common.compatibility.DeviceCameraInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.plugin.camera.hdcapture.CameraFeatures;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.CameraLog;
import com.lm.fucamera.camera2.DefaultCameraParameters;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraParams extends DefaultCameraParameters {

    private static final String TAG = "FuCameraParams";
    /**
     * When true, the superclass chooses the picture size and continuous focus is reported.
     */
    private boolean forceDefaultSize = false;
    /**
     * Selects the bounded-size search in choosePictureSize, which clears it when no size
     * qualifies.
     */
    private boolean hqPhotoMode = false;
    /**
     * Bounds on the longer picture side in high-quality mode. The upper bound is also the
     * full-size capture side in getMaxSide and the value setPreviewRotation checks.
     */
    private static final int HQ_PICTURE_MAX_SIZE = 1920;
    private static final int HQ_PICTURE_MIN_SIZE = 1440;
    
    public CameraParams(boolean front, int cameraId, int rotation, int previewSize, boolean forceDefaultSize, boolean hqPhotoMode) {
        // The superclass gets only the combined flag, which is true when either flag is set.
        super(front, cameraId, rotation, previewSize, forceDefaultSize || hqPhotoMode);
        this.forceDefaultSize = forceDefaultSize;
        this.hqPhotoMode = hqPhotoMode;
    }

    /**
     * A preset size from the compatibility config for this facing wins over the offered list. The
     * list goes to the superclass only when no preset exists.
     */
    @Override
    public Point choosePreviewSize(boolean front, List<Point> previewSizes) {
        SvrCameraInfo config = CompatConfig.cameraInfo;
        if (front && config.frontCameraConfig.hasPresetPreviewSize) {
            return new Point(config.frontCameraConfig.presetPreviewWidth, config.frontCameraConfig.presetPreviewHeight);

        } else if (!front && config.backCameraConfig.hasPresetPreviewSize) {
            return new Point(config.backCameraConfig.presetPreviewWidth, config.backCameraConfig.presetPreviewHeight);

        } else {
            return super.choosePreviewSize(front, previewSizes);
        }
    }

    @Override
    public int calcDisplayOrientation(int front) {

        int rotation = 0;

        int degrees = 0;
        // Starts from the sensor orientation for this facing and turns it by the display rotation
        // below.
        int result = DeviceCameraInfo.getInstance().getCameraOrientation(isFrontFacing());

        // If the window manager is unavailable, rotation stays 0 and only the sensor angle counts.
        WindowManager windowManager = (WindowManager) AppCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }

        // A rotation outside the four constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        // Adding 360 keeps the value non-negative before the modulo, e.g. sensor 90 with display
        // 270 gives (90 - 270 + 360) % 360 = 180. The front camera faces the user, so the display
        // rotation adds to it: sensor 270 with display 90 gives 0.
        result = isFrontFacing() ? (result + degrees) % 360 : (result - degrees + 360) % 360;
        
        // A final angle of 0 or 180 is reported to stats with the manufacturer and model, and the
        // result is returned either way.
        if (0 == result || 180 == result) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("device", Build.MANUFACTURER+ " : " + Build.MODEL);
            StatsReporter.report("special_camera_rotation_device", params);
        }

        return result;
    }

    public int getMinFrameRate() {
        return DeviceCameraInfo.settings.getMinFrameRate();
    }

    public int getMaxFrameRate() {
        return DeviceCameraInfo.settings.getMaxFrameRate();
    }

    /**
     * Uses the configured count, falling back to 3 when the config gives zero or a negative value.
     */
    @Override
    public int getMaxFaceCount() {
        SvrCameraInfo config = CompatConfig.cameraInfo;
        return config.maxCaptureCount <= 0 ? 3 : config.maxCaptureCount;
    }

    /**
     * Returns null when no default picture size is configured or when no size has exactly the
     * preview's float aspect ratio. Otherwise it keeps the latest ratio match and stops at the
     * first whose longer side fits the default size, so if none fits, the last match in list order
     * is returned. For a 1280x720 preview, a limit of 2000 and sizes 4000x2250 then 1920x1080, the
     * first is kept, then replaced, and 1920x1080 ends the loop.
     */
    private Point findMatchingPictureSize(boolean front, List<Point> pictureSizes, Point previewSize) {
        if (CompatConfig.cameraInfo.defaultPictureSize == 0) {
            return null;
        }
        Point matchSize = null;
        int photoSize = CompatConfig.cameraInfo.defaultPictureSize;

        float curRatio = (float)previewSize.x/previewSize.y;
        CameraLog.infoFormatted(TAG, "pictureSizes defaultPictureSize: %s", CompatConfig.cameraInfo.defaultPictureSize);
        for (Point pictureSize : pictureSizes) {
            float pictureRatio = (float)pictureSize.x/pictureSize.y;

            CameraLog.infoFormatted(TAG, "pictureSizes size: [%s, %s]", pictureSize.x, pictureSize.y);

            if (curRatio != pictureRatio) {
                continue;
            }

            matchSize = pictureSize;
            if (Math.max(pictureSize.x, pictureSize.y) <= photoSize) {
                CameraLog.infoFormatted(TAG, "pictureSizes match size: [%s, %s]", pictureSize.x, pictureSize.y);
                break;
            }
        }
        return matchSize;
    }

    /**
     * Takes the superclass path when forceDefaultSize is set and the default-size search when
     * hqPhotoMode is off. Otherwise it runs the high-quality search below, which may return null.
     */
    @Override
    public Point choosePictureSize(boolean front, List<Point> pictureSizes, Point previewSize) {
        // if force using default picture size
        // we just use parent's
        if (forceDefaultSize) {
            return super.choosePictureSize(front, pictureSizes, previewSize);
        }

        if (!hqPhotoMode) {
            return findMatchingPictureSize(front, pictureSizes, previewSize);
        }

        float curRatio = (float)previewSize.x/previewSize.y;
        Point matchSize = null;

        for (Point pictureSize : pictureSizes) {
            float pictureRatio = (float)pictureSize.x/pictureSize.y;
            CameraLog.infoFormatted(TAG, "pictureSizes size: [%s, %s]", pictureSize.x, pictureSize.y);
            // Only sizes whose longer side is between 1440 and 1920 inclusive count.
            if (Math.max(pictureSize.x, pictureSize.y) < HQ_PICTURE_MIN_SIZE ||
                    Math.max(pictureSize.x, pictureSize.y) > HQ_PICTURE_MAX_SIZE ) {
                continue;
            }
            if (curRatio != pictureRatio) {
                continue;
            }

            // The qualifying size with the smallest width wins. For a 16:9 preview, 1920x1080 and
            // 1440x810 both qualify and 1440x810 is chosen.
            if (matchSize == null || pictureSize.x < matchSize.x) {
                matchSize = pictureSize;
            }
        }
        Point finalSize = null;
        if (matchSize != null) {
            CameraLog.infoFormatted(TAG, "calcPictureSize previewSize: [%s, %s], matchSize: [%s, %s]",
                    previewSize.x, previewSize.y, matchSize.x, matchSize.y);
            finalSize = matchSize;
        } else {
            CameraLog.info(TAG, "calcPictureSize unsupport photo mode~~");
        }
        // With no qualifying size, high-quality mode is switched off, so later isContinuousFocus
        // and getMaxSide calls follow forceDefaultSize alone.
        if (matchSize == null) {
            hqPhotoMode = false;
        }
        return finalSize;
    }

    /**
     * Without continuous focus the default picture size is used. With it, full-size mode gives
     * 1920, high-quality mode gives the configured high-quality size, and otherwise the configured
     * capture size is used; full-size is checked first, so it wins when both are on.
     */
    @Override
    protected int getMaxSide() {
        boolean supportTake = isContinuousFocus();
        boolean hqModeEnable = isHighQualityEnabled();
        boolean fullHighQuality = isFullSizeEnabled();

        int photoSize = CompatConfig.cameraInfo.captureSize;
        if (!supportTake) {
            photoSize = CompatConfig.cameraInfo.defaultPictureSize;
        } else {
            if (fullHighQuality) {
                photoSize = HQ_PICTURE_MAX_SIZE;
            } else if (hqModeEnable) {
                photoSize = CompatConfig.cameraInfo.highQualityCaptureSize;
            }
        }
        Logger.d(TAG, "isSupportHqTakePicture: " + supportTake + "   capture: " + photoSize);
        return photoSize;
    }

    private boolean isHighQualityEnabled() {
        return CameraFeatures.isHqXEnabled();
    }

    private boolean isSmartCaptureEnabled() {
        return CameraFeatures.isHq2xEnabled();
    }

    private boolean isFullSizeEnabled() {
        return CameraFeatures.isHq3xEnabled();
    }

    /**
     * Takes effect on later calls to choosePictureSize, isContinuousFocus and getMaxSide.
     */
    public void setPhotoFlags(boolean forceDefaultSize, boolean hqPhotoMode) {
        this.forceDefaultSize = forceDefaultSize;
        this.hqPhotoMode = hqPhotoMode;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        return false;
    }

    /**
     * True whenever either photo flag is set, so it follows setPhotoFlags and the reset in
     * choosePictureSize.
     */
    @Override
    public boolean isContinuousFocus() {
        return forceDefaultSize || hqPhotoMode;
    }

    /**
     * Follows the config's isSupportZsl answer for the current facing.
     */
    @Override
    public boolean isContinuousFocusSupported() {

        boolean supportZsl = CompatConfig.cameraInfo.isSupportZsl(isFrontFacing());
        Logger.i(TAG, "isSupportZsl: " + supportZsl + ", front: " + isFrontFacing());
        return supportZsl;
    }

    /**
     * Does nothing when a size was matched. When none was and the requested side is 1920, the
     * full-size feature type is set to 0.
     */
    @Override
    public void setPreviewRotation(Point matchSize, int maxSize) {
        if (matchSize != null) {
            return;
        }

        if (maxSize == HQ_PICTURE_MAX_SIZE){
            CameraFeatures.setHq3xType(0);
        }
    }
}
