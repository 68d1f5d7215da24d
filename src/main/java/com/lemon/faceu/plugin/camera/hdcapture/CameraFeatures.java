/*
 * Tracks high-quality capture modes and downgrades them when captures are slow. Mode flags for X,
 * 2x, 3x and video are stored as 0/1 ints in the logged-in user's intro store, and each setter
 * flushes immediately. recordCapture is called with each capture's duration: it logs the cost, and
 * in 2x mode a capture slower than hqPicDurationMax switches the stored mode to X only and lowers
 * the camera picture size. init stores the bitmap size that appears in the log lines.
 */
package com.lemon.faceu.plugin.camera.hdcapture;

import android.text.TextUtils;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.fucamera.camera.CameraController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class CameraFeatures {
    private static String TAG = "HqCaptureHelper";

    /**
     * Captures longer than this many milliseconds count as slow.
     */
    private static long hqPicDurationMax = 2500;
    /**
     * Consecutive slow captures outside X mode; reset by any fast capture or by an X-mode capture.
     */
    private static int elapsedTimeCount = 0;
    private static int elapsedTimeCountLimit = 1;
    private static int hqCountThreshold = 1;
    private static int bitmapWidth;
    private static int bitmapHeight;

    /**
     * Marks an int parameter as one of the TYPE_ constants below.
     */
    @Target(ElementType.PARAMETER)
    @interface HqCaptureType {
    }

    private static final int TYPE_3X = 1;

    private static final int TYPE_2X = 2;

    private static final int TYPE_1X = 3;

    public static void init(int w, int h) {
        bitmapWidth = w;
        bitmapHeight = h;
        Logger.i(TAG, "sBitmapW: " + bitmapWidth + "   sBitmapH: " + bitmapHeight);
    }

    public static void recordCapture(boolean enableHq, long picDuration, CameraController cameraController) {
        if (!enableHq) {
            logCost(enableHq, picDuration);
            return;
        }

        // X mode is only logged; it is the mode a slow 2x capture falls back to, so no further
        // downgrade happens from here.
        if (isHqXEnabled()) {
            logCaptureType(enableHq, picDuration, TYPE_1X);
            elapsedTimeCount = 0;
        } else {
            boolean isHqCaptureWith2XType = isHq2xEnabled();
            if (picDuration > hqPicDurationMax) {
                elapsedTimeCount += 1;
            } else {
                elapsedTimeCount = 0;
            }

            // too many slow captures in 2x mode: fall back to 1x with a smaller picture size
            if (isHqCaptureWith2XType) {
                // With a threshold of 1, a single 3000 ms capture makes the count 1 and switches
                // to X with picture size 1920 at once; the next capture then takes the X branch.
                if (elapsedTimeCount >= hqCountThreshold) {
                    setOnlyX();
                    setPictureSize(cameraController, 1920);
                }
                logCaptureType(enableHq, picDuration, TYPE_2X);
            }

            Logger.d(TAG, "isHqCaptureWith2XType: " + isHqCaptureWith2XType + "  sElapsedTimeCount: " + elapsedTimeCount);
        }
    }

    /**
     * Reads the first line of local.config as space-separated tokens: the first replaces
     * hqPicDurationMax and the second elapsedTimeCountLimit, e.g. "4000 3". A parse or I/O error
     * is logged, and values not yet assigned stay unchanged.
     */
    private static void readLocalConfig() {
        try {
            String topFolderDir = "/sdcard/Faceu";
            File folder = new File(topFolderDir);
            if (!folder.exists()) {
                return;
            }

            File localFile = new File(folder, "local.config");

            if (!localFile.exists()) {
                return;
            }

            RandomAccessFile randomAccessFile = new RandomAccessFile(localFile, "rw");
            String config = randomAccessFile.readLine();
            if (TextUtils.isEmpty(config)) {
                return;
            }
            String[] configArr = config.split("\\ ");
            if (configArr == null || configArr.length == 0) {
                return;
            }
            if (configArr.length > 0) {
                hqPicDurationMax = Long.parseLong(configArr[0]);
            }
            if (configArr.length > 1) {
                elapsedTimeCountLimit = Integer.parseInt(configArr[1]);
            }

            Logger.d(TAG, "HQ_PIC_DURATION_MAX: " + hqPicDurationMax + "  ELAPSED_TIME_COUNT: " + elapsedTimeCountLimit);
            randomAccessFile.close();
        } catch (Exception e) {
            Logger.e(TAG, "readLocalConfig", e);
        }
    }

    /**
     * Each flag counts as enabled only when the stored value is exactly 1; an absent key reads as
     * 0.
     */
    public static boolean isHqXEnabled() {
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt("user_high_quality_with_x_type", 0) == 1;
    }

    public static boolean isHq2xEnabled() {
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt("user_high_quality_with_2x_type", 0) == 1;
    }

    public static boolean isHqVideoEnabled() {
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt("user_high_quality_with_video_type", 0) == 1;
    }

    /**
     * Writes through and flushes, so the mode persists in the store right away.
     */
    public static void setHqXType(int type) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt("user_high_quality_with_x_type", type);
        AppCore.getInstance().getLoginInfo().getIntroStore().flush();
    }

    public static void setHq2xType(int type) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt("user_high_quality_with_2x_type", type);
        AppCore.getInstance().getLoginInfo().getIntroStore().flush();
    }

    public static void setHqVideoType(int type) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt("user_high_quality_with_video_type", type);
        AppCore.getInstance().getLoginInfo().getIntroStore().flush();
    }

    public static void setPictureSize(CameraController cameraController, int size) {
        cameraController.setIntParameter("fu_camera_picture_size", size);
    }

    private static void logCost(boolean enableHq, long cost) {
        Logger.i(TAG, "高清: " + enableHq + " img size: (" + bitmapWidth + "*" + bitmapHeight + ")  cost: " + cost);
    }

    /**
     * Values other than the three TYPE_ constants log the type as null.
     */
    private static void logCaptureType(boolean enableHq, long cost, @HqCaptureType int captureType) {
        String hqType = null;

        if (captureType == TYPE_1X) {
            hqType = "1X";
        } else if (captureType == TYPE_2X) {
            hqType = "2X";
        } else if (captureType == TYPE_3X) {
            hqType = "3X";
        }

        Logger.i(TAG, "高清: " + hqType + " img size: (" + bitmapWidth + "*" + bitmapHeight + ")  cost: " + cost);
    }

    private static void setOnly2x() {
        setHq2xType(1);
        setHqXType(0);
        setHqVideoType(0);
    }

    /**
     * Leaves the 3x flag as it is; only the X, 2x and video flags change.
     */
    private static void setOnlyX() {
        setHqXType(1);
        setHq2xType(0);
        setHqVideoType(0);
    }

    public static void setHq3xType(int hqCaptureWith3XType) {
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt("user_high_quality_with_3x_type", hqCaptureWith3XType);
        AppCore.getInstance().getLoginInfo().getIntroStore().flush();
    }

    public static boolean isHq3xEnabled() {
        return AppCore.getInstance().getLoginInfo().getIntroStore().getInt("user_high_quality_with_3x_type", 0) == 1;
    }
}
