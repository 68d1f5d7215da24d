/*
 * Keeps one process-wide instance whose front and back sensor orientations start at 270 and 90
 * degrees until init() reads the real values through the Camera API. A separate static
 * FrameRateSettings reports fixed preview bounds of 15 and 30 frames per second, which nothing
 * here changes.
 */
package com.lemon.faceu.common.compatibility;

import android.hardware.Camera;

/**
 * The camera facts of this device: the sensor orientation of the front and back cameras (read by
 * init()) and the preview frame-rate range.
 */
public class DeviceCameraInfo {
    public static final FrameRateSettings settings = new FrameRateSettings();
    private static final DeviceCameraInfo INSTANCE = new DeviceCameraInfo();

    private int frontOrientation = 270;
    private int backOrientation = 90;

    public static DeviceCameraInfo getInstance() {
        return INSTANCE;
    }

    /** Reads the sensor orientations from the camera service; the defaults stay when that fails. */
    @SuppressWarnings("deprecation")
    public static synchronized void init() {
        // If the camera service throws partway, orientations read before the failure are kept.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Every camera that is not front-facing writes backOrientation, so with several such
            // cameras the last one listed wins.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    INSTANCE.frontOrientation = info.orientation;
                } else {
                    INSTANCE.backOrientation = info.orientation;
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** Degrees the sensor image is turned from the device's natural orientation. */
    public int getCameraOrientation(boolean front) {
        return front ? frontOrientation : backOrientation;
    }

    /** Preview frame rates (frames per second) asked of the camera. */
    public static class FrameRateSettings {
        private int minFrameRate = 15;
        private int maxFrameRate = 30;

        public int getMinFrameRate() {
            return minFrameRate;
        }

        public int getMaxFrameRate() {
            return maxFrameRate;
        }
    }
}
