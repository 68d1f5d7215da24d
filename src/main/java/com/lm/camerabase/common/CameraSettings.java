/*
 * Process-wide singleton holding global camera defaults (mirror, orientation, pixel format,
 * preview size) plus a small per-camera cache of format, mirror, rotation, preview size and
 * picture size. Each per-camera setter looks up or creates a CameraState keyed by the camera's
 * hashCode, stamps its access time, writes the field, stores the state back and then calls
 * evictOldest to bound the cache. Each getter returns UNSET, false or an UNSET size for a null or
 * unknown camera. Cache access goes through one lock object, while the global fields are read and
 * written without synchronization.
 */
package com.lm.camerabase.common;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CameraSettings {

    private static final String TAG = "b";

    /**
     * Sentinel returned by the getters and used as the initial value of CameraState's int and size
     * fields, so callers can tell a value that was never set from a real one.
     */
    public static final int UNSET = -1;

    private boolean mirror = false;
    /**
     * Stays -1 until setOrientation is called.
     */
    private int orientation = -1;
    private int pixelFormat = ImageFormat.NV21;

    /**
     * Per-camera cache, guarded by lock and bounded by evictOldest.
     */
    private Map<Integer, CameraState> cameraStates;

    private int previewWidth = 1280;
    private int previewHeight = 720;

    private Object lock = new Object();
    /**
     * Eviction threshold: once a put leaves six entries, evictOldest removes one, so after any
     * setter returns the map holds at most five.
     */
    private static final int MAX_CACHED_CAMERAS = 6;


    private CameraSettings() {
        cameraStates = new HashMap<Integer, CameraState>(MAX_CACHED_CAMERAS);
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, relying on
     * class initialization to construct it once.
     */
    static class InstanceHolder {
        static CameraSettings INSTANCE = new CameraSettings();
    }

    public static CameraSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The server's camera compatibility string, set by the app at launch. */
    public static String compatInfo = "";

    /** Keeps beautifying when no face is found; off unless set. */
    private boolean beautifyAlwaysOn = false;

    public boolean isBeautifyAlwaysOn() {
        return beautifyAlwaysOn;
    }

        public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Accepts only NV21 or YV12; any other format is logged and the previous value, NV21 by
     * default, is kept.
     */
    public void setPixelFormat(int format) {
        if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
            Log.e(TAG, "set pixels format error: format must be NV21 or YV12");
            return;
        }
        pixelFormat = format;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }



    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setCameraPixelFormat(Camera camera, int format) {
        if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
            Log.e(TAG, "set pixels format error: format must be NV21 or YV12");
            return;
        }
        if (camera == null) {
            return;
        }

        synchronized (lock) {

            CameraState cameraState;
            // Keyed by hashCode rather than by the Camera object, so two cameras with equal hash
            // codes would share one state.
            Integer hashKey = camera.hashCode();

            // Reuses the cached state when present, so earlier mirror, rotation or size values are
            // kept and only the pixel format changes.
            if ((cameraState = cameraStates.get(hashKey)) == null) {
                cameraState = new CameraState();
            }

            // Stamping before the put makes this entry the newest, so evictOldest picks a
            // different one.
            cameraState.updateTimeToLatest();

            cameraState.pixelFormat = format;

            cameraStates.put(hashKey, cameraState);

            evictOldest();
        }
    }

    public int getCameraPixelFormat(Camera camera) {
        if (camera == null) {
            return UNSET;
        }

        synchronized (lock) {
            CameraState cameraState;
            // A read refreshes the access time too, so cameras that are only queried still count
            // as recently used.
            if ((cameraState = cameraStates.get(camera.hashCode())) != null) {
                cameraState.updateTimeToLatest();

                return cameraState.pixelFormat;
            }
        }

        return UNSET;
    }


    public void setCameraMirror(Camera camera, boolean mirror) {
        if (camera == null) {
            return;
        }

        synchronized (lock) {
            CameraState cameraState = null;

            if ((cameraState = cameraStates.get(camera.hashCode())) == null) {
                cameraState = new CameraState();
            }

            cameraState.updateTimeToLatest();

            cameraState.mirror = mirror;

            cameraStates.put(camera.hashCode(), cameraState);

            evictOldest();
        }
    }

    public boolean isCameraMirror(Camera camera) {
        if (camera == null) {
            return false;
        }

        synchronized (lock) {
            CameraState cameraState;
            if ((cameraState = cameraStates.get(camera.hashCode())) != null) {
                cameraState.updateTimeToLatest();

                return cameraState.mirror;
            }
        }

        return false;
    }

    public void setCameraRotation(Camera camera, int rotation) {
        if (camera == null) {
            return;
        }

        synchronized (lock) {
            CameraState cameraState;

            if ((cameraState = cameraStates.get(camera.hashCode())) == null) {
                 cameraState = new CameraState();
            }

            cameraState.updateTimeToLatest();

            cameraState.rotation = rotation;

            cameraStates.put(camera.hashCode(), cameraState);

            evictOldest();
        }
    }

    public int getCameraRotation(Camera camera) {
        if (camera == null) {
            return UNSET;
        }

        synchronized (lock) {
            CameraState cameraState;
            if ((cameraState = cameraStates.get(camera.hashCode())) != null) {
                cameraState.updateTimeToLatest();

                return cameraState.rotation;
            }
        }

        return UNSET;
    }

    public void setCameraPreviewSize(Camera camera, FrameSizes.Size size) {
        if (camera == null) {
            return;
        }

        synchronized (lock) {
            CameraState cameraState;
            Integer hashKey = camera.hashCode();
            if ((cameraState = cameraStates.get(hashKey)) == null) {
                cameraState = new CameraState();
            }

            cameraState.updateTimeToLatest();

            // Copies the numbers into the state's own Size, so later changes to the caller's
            // object do not reach the cache.
            cameraState.previewSize.width = size.width;
            cameraState.previewSize.height = size.height;

            cameraStates.put(hashKey, cameraState);

            evictOldest();
        }
    }

    public FrameSizes.Size getCameraPreviewSize(Camera camera) {
        if (camera == null) {
            // A null camera gets an UNSET-by-UNSET size rather than null, so callers can read
            // width and height without a null check.
            return new FrameSizes.Size(UNSET, UNSET);
        }

        synchronized (lock) {
            CameraState cameraState;
            if ((cameraState = cameraStates.get(camera.hashCode())) != null) {
                cameraState.updateTimeToLatest();

                // Returns a fresh copy so callers cannot change the cached size.
                return new FrameSizes.Size(cameraState.previewSize.width, cameraState.previewSize.height);
            }
        }

        return new FrameSizes.Size(UNSET, UNSET);
    }


    public void setCameraPictureSize(Camera camera, FrameSizes.Size size) {
        if (camera == null) {
            return;
        }

        synchronized (lock) {
            CameraState cameraState;

            if ((cameraState = cameraStates.get(camera.hashCode())) == null) {
                cameraState = new CameraState();
            }

            cameraState.updateTimeToLatest();

            cameraState.pictureSize.width = size.width;
            cameraState.pictureSize.height = size.height;

            cameraStates.put(camera.hashCode(), cameraState);

            evictOldest();
        }
    }

    public FrameSizes.Size getCameraPictureSize(Camera camera) {
        if (camera == null) {
            return new FrameSizes.Size(UNSET, UNSET);
        }

        synchronized (lock) {
            CameraState cameraState;
            if ((cameraState = cameraStates.get(camera.hashCode())) != null) {
                cameraState.updateTimeToLatest();

                return new FrameSizes.Size(cameraState.pictureSize.width, cameraState.pictureSize.height);
            }
        }

        return new FrameSizes.Size(UNSET, UNSET);
    }

    /**
     * Finds the entry with the smallest lastAccessTime and removes it. Example: with five cameras
     * cached and a sixth added, the size reaches 6, the loop walks all six and drops the one
     * touched longest ago, leaving five.
     */
    private void evictOldest() {
        /*
         * 维护一个 cache 保存相机缓存信息
         * cache 大小为 6，超出的清理掉最久未使用的一个
         */
        if (cameraStates.isEmpty() || cameraStates.size() < MAX_CACHED_CAMERAS) {
            return;
        }

        Integer oldestHash = null;

        // Starts from now and replaces only on a strictly smaller time, so if every entry was
        // stamped within the current millisecond none qualifies and nothing is removed.
        long lastAccessTime = SystemClock.uptimeMillis();
        for (Map.Entry<Integer, CameraState> entry: cameraStates.entrySet()) {
            Integer hash = entry.getKey();
            CameraState state = entry.getValue();
            if (state.lastAccessTime < lastAccessTime) {
                oldestHash = hash;
                lastAccessTime = state.lastAccessTime;
            }
        }

        if (oldestHash != null) {
            cameraStates.remove(oldestHash);
        }
    }

    /**
     * Cached values for one camera; every int and size starts at UNSET and mirror starts at false.
     */
    private static class CameraState {
        long lastAccessTime = 0;
        int pixelFormat = UNSET;
        boolean mirror = false;
        int rotation = UNSET;
        FrameSizes.Size previewSize = new FrameSizes.Size(UNSET, UNSET);
        FrameSizes.Size pictureSize = new FrameSizes.Size(UNSET, UNSET);

        /**
         * Uses uptimeMillis, which does not jump when the wall clock changes, so eviction order
         * follows actual access order.
         */
        void updateTimeToLatest() {
            lastAccessTime = SystemClock.uptimeMillis();
        }
    }
}
