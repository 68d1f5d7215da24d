/*
 * Default CameraParameters built on the legacy android.hardware.Camera API. Camera ids and
 * CameraInfo objects are looked up once and kept in static fields shared by every instance;
 * findCameraId, getCameraInfo and calcDisplayOrientation all read that cache. choosePreviewSize,
 * chooseFps and choosePictureSize pick from lists supplied by the caller. They are bounded by the
 * maximum width, height and fps given to the constructor and by getMaxSide. Most remaining getters
 * return fixed defaults such as 0, null, 3 or true.
 */
package com.lm.fucamera.camera2;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.utils.CameraLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DefaultCameraParameters implements CameraParameters {
    private static final String TAG = "DefaultCameraParameters";

    private final boolean frontFacing;
    private final boolean continuousFocus;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int maxFps;

    /**
     * -1 means not looked up yet. Once set, the id is static and is reused by every instance, even
     * if the lookup fell back to 0.
     */
    private static int cachedBackCameraId = -1;
    private static int cachedFrontCameraId = -1;
    /**
     * Keyed by camera id. It is created and filled once by initCameraInfo, and getCameraInfo adds
     * any id that was missing.
     */
    private static SparseArray<Camera.CameraInfo> cameraInfoCache;

    public static final int SMALL_SIZE = 1920;
    public static final int MEDIUM_SIZE = 2560;
    public static final int LARGE_SIZE = 3264;

    /**
     * Weights the aspect-ratio gap in sizeDiff, so a ratio difference of 0.01 costs as much as 10
     * pixels of size difference.
     */
    private static final double DIFF_SCALE = 1000D;

    @Override
    public long getDelayTime() {
        return 0;
    }

    @Override
    public int getMaxFaceCount() {
        return 3;
    }

    @Override
    public boolean isFaceDetectionSupported() {
        return true;
    }

    @Override
    public boolean isFrontFacing() {
        return frontFacing;
    }

    @Override
    public int getBackCameraId() {
        if (cachedBackCameraId == -1) {
            cachedBackCameraId = findCameraId(false);
        }

        return cachedBackCameraId;
    }

    /**
     * Walks the cached ids in key order and returns the first whose facing matches. It returns 0
     * when none matches, including when no camera could be queried.
     */
    private int findCameraId(boolean isFront) {
        initCameraInfo();

        int fallback = 0;
        for (int i = 0, N = cameraInfoCache.size(); i < N; i++) {
            int cameraId = cameraInfoCache.keyAt(i);
            Camera.CameraInfo info = cameraInfoCache.get(cameraId);

            if (info.facing == (isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK)) {
                fallback = cameraId;
                break;
            }
        }

        return fallback;
    }

    @Override
    public int getFrontCameraId() {
        if (cachedFrontCameraId == -1) {
            cachedFrontCameraId = findCameraId(true);
        }

        return cachedFrontCameraId;
    }

    @Override
    public Map<String, String> getExtraInfo(CameraController controller) {
        return null;
    }

    @Override
    public int calcDisplayOrientation(int cameraId) {
        Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);

        int rotation = 0;

        if (cameraInfo != null) {
            rotation = cameraInfo.orientation;
        }

        WindowManager windowManager = (WindowManager) CameraConfig.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        int degrees = 0;

        // A missing WindowManager or an unlisted rotation value leaves degrees at 0.
        int activityRotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : 0;
        switch (activityRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = (rotation - degrees + 360) % 360;
        if (cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera faces the user, so the display rotation adds to its sensor rotation
            // (the frames are mirrored later, not here). For example, sensor 270 and display 90
            // give (270 + 90) % 360 = 0.
            result = (rotation + degrees) % 360;
        }

        CameraLog.infoFormatted(TAG, "cameraId: %d, rotation: %d, dRotation: %s", cameraId, rotation, result);

        return result;
    }

    public DefaultCameraParameters(boolean mIsFacing,
                                   int maxPictureWidth,
                                   int maxPictureHeight,
                                   int maxFps,
                                   boolean continuousFocus) {
        this.frontFacing = mIsFacing;
        this.mMaxWidth = maxPictureWidth;
        this.mMaxHeight = maxPictureHeight;
        this.maxFps = maxFps;
        this.continuousFocus = continuousFocus;
    }

    @Override
    public void setPreviewRotation(Point cameraPreviewSize, int rotation) {

    }

    @Override
    public Point choosePreviewSize(boolean isPortrait, List<Point> supportSizeList) {
        Point result = null;

        if (supportSizeList != null && supportSizeList.size() > 0) {
            int diff = Integer.MAX_VALUE;

            for (Point size : supportSizeList) {
                int width = size.y;
                int height = size.x;

                CameraLog.infoFormatted(TAG, "supportPreview, width: %d, height: %d", width, height);

                if (width * height <= mMaxHeight * mMaxWidth) {
                    int newDiff = sizeDiff(height, width, mMaxHeight, mMaxWidth);

                    CameraLog.debug(TAG, "diff: " + newDiff);

                    if (result == null || newDiff < diff) {
                        result = new Point(size.x, size.y);
                        diff = newDiff;
                    }
                }
            }

            // This runs when every size exceeds the maximum area. The caller's list is reordered
            // in place by ascending area, and the element at index size/2 is taken: the middle one
            // for 3 sizes, the upper middle for 4.
            if (result == null) {
                Collections.sort(supportSizeList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return this.compareArea((Point) o1, (Point) o2);
                    }

                    public int compareArea(Point lhs, Point rhs) {
                        return lhs.x * lhs.y - rhs.x * rhs.y;
                    }
                });

                Point choose = supportSizeList.get(supportSizeList.size() / 2);
                result = new Point(choose.x, choose.y);
            }
        }

        CameraLog.info(TAG, "calcPreviewSize: " + result);

        return result;
    }

    @Override
    public int chooseFps(boolean isPortrait, List<Integer> fpsList) {
        int result = -1;

        if (fpsList != null && fpsList.size() > 0) {
            for (Integer fps : fpsList) {
                CameraLog.debug(TAG, "supportPreviewFrameRate, rate: " + fps);

                if (fps <= maxFps && (-1 == result || fps > result)) {
                    result = fps;
                }
            }
        }

        CameraLog.info(TAG, "calcPreviewFps, fps: " + result);

        return result;
    }

    @Override
    public Point choosePictureSize(boolean isPortrait, List<Point> supportSizeList, Point cameraPreviewSize) {
        Point targetSize = null;
        int maxSide = getMaxSide();
        float ratio = (float) cameraPreviewSize.x / (float) cameraPreviewSize.y;
        // largest size within maxSide that has the preview's aspect ratio
        int maxSize = 0;
        CameraLog.info(TAG, "maxSide: " + maxSide);
        for (Point s : supportSizeList) {
            CameraLog.infoFormatted(TAG, "calcPictureSize support picture size: [%s, %s]", s.x, s.y);
            if (Math.max(s.x, s.y) > maxSide) {
                continue;
            }

            // The ratios are compared with exact float equality, so a size whose ratio differs
            // only slightly from the preview's is skipped.
            if ((float) s.x / (float) s.y != ratio) {
                continue;
            }

            if (targetSize == null || s.x > maxSize) {
                maxSize = s.x;
                targetSize = s;
            }
        }

        // A winner smaller than the preview in either dimension is dropped, so callers must handle
        // a null result.
        if (targetSize != null) {
            if (targetSize.x < cameraPreviewSize.x || targetSize.y < cameraPreviewSize.y) {
                CameraLog.info(TAG, "calcPictureSize unsupport high quality~~");
                targetSize = null;
            } else {
                CameraLog.infoFormatted(TAG, "calcPictureSize previewSize: [%s, %s], matchSize: [%s, %s]", cameraPreviewSize.x, cameraPreviewSize.y, targetSize.x, targetSize.y);
            }
        } else {
            CameraLog.info(TAG, "calcPictureSize unsupport high quality~~");
        }

        return targetSize;
    }

    /**
     * Caps the longer side accepted by choosePictureSize. Subclasses can override it to use a
     * different limit.
     */
    protected int getMaxSide() {
        return SMALL_SIZE;
    }

    @Override
    public Point getPictureSizeOverride() {
        return null;
    }

    @Override
    public boolean isContinuousFocusSupported() {
        // Answers from the constructor flag rather than by querying the device.
        return isContinuousFocus();
    }

    @Override
    public boolean isContinuousFocus() {
        return continuousFocus;
    }

    @Override
    public int getDefaultZoom() {
        return 0;
    }

    @Override
    public LifecycleListener getFocusListener() {
        return null;
    }

    @Override
    public ChangeListener getZoomListener() {
        return null;
    }

    private int sizeDiff(double outW, double outH, double imageW, double imageH) {
        // The sum of the ratio gap times DIFF_SCALE and the absolute width and height gaps,
        // truncated to int. For 640x480 against 1280x720, this is 444.4 + 640 + 240, which
        // truncates to 1324.
        return (int) (Math.abs((outW / outH - imageW / imageH) * DIFF_SCALE) + Math.abs(outW - imageW) + Math.abs(outH - imageH));
    }

    /**
     * Returns the cached info when present. On a miss it queries the camera and caches the result.
     * If that query throws, it logs and returns null, which calcDisplayOrientation treats as
     * sensor rotation 0.
     */
    private Camera.CameraInfo getCameraInfo(int index) {
        initCameraInfo();
        Camera.CameraInfo cameraInfo = cameraInfoCache.get(index);
        if (cameraInfo == null) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();

                Camera.getCameraInfo(index, info);
                cameraInfo = info;

                cameraInfoCache.put(index, cameraInfo);
            } catch (Throwable t) {
                CameraLog.warn(TAG, "getCameraInfo id: " + index + " error, " + t);
            }

        }

        return cameraInfo;
    }

    /**
     * Builds the cache only once, querying ids 0 to getNumberOfCameras() - 1. Any id whose query
     * throws is left out, so findCameraId never returns it. The cache is never rebuilt afterwards.
     */
    private synchronized void initCameraInfo() {
        if (cameraInfoCache == null) {
            cameraInfoCache = new SparseArray<>();

            int n = Camera.getNumberOfCameras();

            for (int i = 0; i < n; i++) {
                try {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);

                    cameraInfoCache.put(i, cameraInfo);
                } catch (Throwable t) {
                    CameraLog.warn(TAG, "getCameraInfo id: " + i + " error, " + t);
                }
            }
        }
    }

}
