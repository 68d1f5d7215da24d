/*
 * Drives one Android legacy android.hardware.Camera device as a process-wide singleton behind the
 * CameraController interface. Most public calls pack their arguments into a Message and post it to
 * a dedicated "camera_v1" HandlerThread. There CameraHandler dispatches each message to a handle
 * or set method, so device work runs one message at a time on that thread; a few getters and
 * setZoom act directly on the caller's thread instead. Opening releases any previous device, opens
 * the requested facing with a fallback to the default camera, then picks frame rate, preview and
 * picture sizes, NV21 format, zoom ratios, focus mode and vendor ZSL keys, and applies them in one
 * setParameters call. Preview, focus, flash, face detection and capture then act on the open
 * device, with the camera field guarded by cameraLock and a State value tracking the lifecycle.
 */
package com.lm.fucamera.camera2;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.WindowManager;

import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.common.FrameSizes.Size;
import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.config.CameraFeatures;
import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.RemoteLog;
import com.lm.fucamera.direction.DirectionHelper;
import com.lm.fucamera.permission.PermissionManager;
import com.lm.fucamera.stats.RenderStats;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Camera.ErrorCallback so that each opened device reports fatal errors to onError,
 * which tears down that device instance.
 */
public class CameraV1 implements Camera.ErrorCallback, CameraController {

    static final String TAG = "CameraV1";
    private static final boolean VERBOSE = false;
    private static final boolean DEBUG = false;

    /**
     * Message codes read by CameraHandler; MSG_SWITCH_CAMERA falls through to the open path, so a
     * switch is a full reopen with the facing taken from the CameraParameters payload.
     */
    private static final int MSG_OPEN_CAMERA = 1;
    private static final int MSG_SWITCH_CAMERA = 2;
    private static final int MSG_AUTO_FOCUS = 3;
    private static final int MSG_START_PREVIEW = 5;
    private static final int MSG_RELEASE_CAMERA = 6;
    private static final int MSG_TAKE_PICTURE = 7;
    private static final int MSG_STOP_PREVIEW = 8;
    private static final int MSG_SET_WHITE_BALANCE = 9;
    private static final int MSG_SET_PARAMETER = 16;
    private static final int MSG_START_FACE_DETECTION = 17;
    private static final int MSG_STOP_FACE_DETECTION = 18;
    private static final int MSG_SET_AUTO_FLASH = 19;
    private static final int MSG_SET_TORCH = 20;
    private static final int MSG_SET_LIGHT = 21;

    static final String PICTURE_WITH_VIDEO_TYPE_KEY = "fu_camera_picture_with_video_type";

    /**
     * Outcome computed in handleOpenCamera, which produces only SUCCESS, ERROR_PERMISSION_DENIED
     * or ERROR_UNKNOWN and uses the value only in log output by ordinal.
     */
    public enum OpenResult {
        SUCCESS,
        ERROR_PERMISSION_DENIED,
        ERROR_UI_ON_PAUSE,
        ERROR_UNKNOWN,
    }

    /**
     * Flash intent recorded by setAutoFlash; FLASH_MODE_TORCH here means auto flash was requested
     * without using the driver's auto mode, and handleAutoFocus then applies torch mode to
     * requests that have focusOnTouch set.
     */
    private static final int FLASH_MODE_OFF = 0;
    private static final int FLASH_MODE_AUTO = 1;
    private static final int FLASH_MODE_TORCH = 2;

    /**
     * Id passed to Camera.open and later to Camera.getCameraInfo in applyDisplayOrientation; it
     * stays -1 until an open attempt has run.
     */
    private int cameraId = -1;
    /**
     * Driver zoom ratios, sorted ascending in initCamera so setZoom can clamp to the first and
     * last entries and findNearestZoomIndex can binary-search them; null when zoom is unsupported,
     * which makes setZoom return at once.
     */
    private List<Integer> zoomRatios = null;
    private boolean frontFace;
    /**
     * Running zoom in the same hundredths units as zoomRatios, where 100 is 1x; each setZoom call
     * multiplies it, so pinch steps compound, and initCamera resets it to 100.
     */
    private float zoom = 100;
    private int flashMode = FLASH_MODE_OFF;
    /**
     * Rotation from config.calcDisplayOrientation; calculateFocusRect uses it to map touch points,
     * and buildCameraInfo reports it.
     */
    private int displayRotation = 0;
    private Handler handler;
    /**
     * Written on the camera thread and by onError, and read by isPreviewing from any thread, hence
     * volatile.
     */
    private volatile State state = State.UNOPEN;
    /**
     * Guards assignments of camera and the device calls that must not interleave with
     * releaseCamera; several setters read camera without taking it.
     */
    private final Object cameraLock = new Object();
    /**
     * Capability flags filled by initCamera from the opened device's flash-mode list and
     * metering-area count.
     */
    private boolean torchSupported = false;
    private boolean meteringSupported = false;
    /**
     * Created on each open with the device's steady focus mode and cleared by releaseCamera; while
     * null, handleAutoFocus returns early.
     */
    private AutoFocusListener autoFocusListener;
    /**
     * Configuration of the last successful open; handleStartPreview uses it to reopen when no
     * device is present, and several methods dereference it.
     */
    private CameraParameters config;
    /**
     * Receives negative codes: -1 for a message dropped in background mode, -2 and -3 for preview
     * start failures, -4 for a failed open.
     */
    private CameraController.ErrorCallback errorListener;

    private Camera camera;
    /**
     * Set by open and never cleared in this class; handleAutoFocus starts a focus run only when it
     * is true.
     */
    private boolean openRequested;
    /**
     * Sizes chosen at open or by applyPictureSize; both stay null when config chooses nothing, and
     * calculateFocusRect and allocateCallbackBuffers read previewSize without a null check.
     */
    private Point previewSize;
    private Point pictureSize;
    private Camera.PreviewCallback previewCallback;
    /**
     * Atomic so the buffers-added flag can be flipped once per device and preview size.
     */
    private AtomicBoolean bufferCallbacksAdded = new AtomicBoolean(false);
    /**
     * zslEnabled mirrors whether the driver reports the zsl or zsd-mode key as on. zslPeriodTime
     * comes from the driver's burst period, and previewStartTime is the elapsedRealtime of the
     * last startPreview; getZslTimeOffset combines them.
     */
    private boolean zslEnabled = false;
    private long zslPeriodTime = 300L;
    private long previewStartTime;

    /**
     * Counts uncaught exceptions on the camera thread and is never reset, so at most four
     * replacement threads are started over the singleton's lifetime.
     */
    private volatile int reInitCount = 0;

    /**
     * Runs when a device reports an error: it releases that device, and it clears camera only if
     * it still holds the same instance, so a newer device opened meanwhile is kept. Resetting
     * bufferCallbacksAdded makes the next preview queue fresh buffers. Any exception here is
     * logged rather than thrown.
     */
    @Override
    public void onError(int code, Camera m) {
        CameraLog.error(TAG, "onError: " + code);
        // NOTE: 避免系统极端异常情况下的崩溃
        try {
            // Removing the error callback before release stops this device from calling back into
            // this method while it is being torn down.
            m.setErrorCallback(null);
            m.release();
            synchronized (cameraLock) {
                if (camera == m) {
                    camera = null;
                    bufferCallbacksAdded.set(false);
                }
            }
            state = State.UNOPEN;
            RemoteLog.reportException(new RuntimeException("camera error: " + code));
        } catch (Exception e) {
            CameraLog.errorWithThrowable(TAG, "onError: " + code, e);
        }
    }

    /**
     * Private so that only SingletonHolder creates the instance; the handler thread starts here,
     * so handler is ready when getInstance returns.
     */
    private CameraV1() {
        startHandlerThread();
    }

    /**
     * Builds a new HandlerThread and rebinds handler to its looper; HandlerThread.getLooper blocks
     * until that looper exists. The uncaught-exception handler calls this again, so handler can
     * point at a new thread after a crash on the camera thread.
     */
    private void startHandlerThread() {
        HandlerThread handlerThread = new HandlerThread("camera_v1") {
            @Override
            public void run() {
                // Installed inside run so it applies to this thread; it logs the stack and, while
                // reInitCount is below 5, starts a replacement thread.
                setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        reInitCount++;
                        //NOTE：需要输出栈信息，一些异常和直接进程无关但也需要输出~~
                        String s = "uncaughtException, reInitCount: " + reInitCount + " t: " + t;
                        CameraLog.errorWithThrowable(TAG, s, e);
                        // 重建次数少于5次时重新拉起线程
                        if (reInitCount < 5) {
                            startHandlerThread();
                        }
                    }
                });
                super.run();
            }
        };
        handlerThread.start();
        handler = new CameraHandler(handlerThread.getLooper());
    }

    /**
     * Runs every message on the camera thread; obj is an Object[] of arguments, a PreviewRequest,
     * a callback or a Boolean, depending on what.
     */
    class CameraHandler extends Handler {

        public CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            CameraLog.info(TAG, "handleMessage what: " + inputMessage.what + ", obj: " + inputMessage.obj + " enter");
            // In CameraConfig.backgroundMode every message except release is dropped and reported
            // to errorListener with code -1, so the device can still be freed while no other call
            // touches it.
            if (CameraConfig.backgroundMode && MSG_RELEASE_CAMERA != inputMessage.what) {
                CameraLog.warn(TAG, "background call camera, return~~");
                if (errorListener != null) {
                    errorListener.onError(-1, CameraV1.this);
                }
                return;
            }
            Object[] params = null;
            switch (inputMessage.what) {
                case MSG_SWITCH_CAMERA:
                    CameraLog.info(TAG, "rev msg MSG_SWITCH_CAMERA");
                    // fall through
                case MSG_OPEN_CAMERA:
                    CameraLog.info(TAG, "rev msg MSG_OPEN_CAMERA");
                    handleOpenCamera(inputMessage.obj);
                    break;
                case MSG_AUTO_FOCUS:
                    CameraLog.info(TAG, "rev msg MSG_AUTO_FOCUS");
                    params = (Object[]) inputMessage.obj;
                    // The array order matches focusAt and meterAt: x, y, width, height,
                    // focusOnTouch, autoFocus, resetFocus.
                    handleAutoFocus(((Integer) params[0]).intValue(), ((Integer) params[1]).intValue(), ((Integer) params[2]).intValue(), ((Integer) params[3]).intValue(), ((Boolean) params[4]).booleanValue(), ((Boolean) params[5]).booleanValue(), ((Boolean) params[6]).booleanValue());
                    break;
                case MSG_START_PREVIEW:
                    handleStartPreview((PreviewRequest) inputMessage.obj);
                    break;
                case MSG_STOP_PREVIEW:
                    handleStopPreview();
                    break;
                case MSG_RELEASE_CAMERA:
                    handleRelease();
                    break;
                case MSG_TAKE_PICTURE:
                    handleTakePicture((CameraController.PreviewCallback) inputMessage.obj);
                    break;
                case MSG_SET_WHITE_BALANCE:
                    params = (Object[]) inputMessage.obj;
                    setWhiteBalance(((Boolean) params[0]).booleanValue(), (String) params[1]);
                    break;
                case MSG_SET_PARAMETER:
                    handleSetParameter(inputMessage.obj);
                    break;
                case MSG_START_FACE_DETECTION:
                    startCameraFaceDetection();
                    break;
                case MSG_STOP_FACE_DETECTION:
                    stopCameraFaceDetection();
                    break;
                case MSG_SET_AUTO_FLASH:
                    setAutoFlash(((Boolean) inputMessage.obj).booleanValue());
                    break;
                case MSG_SET_TORCH:
                    setTorch(((Boolean) inputMessage.obj).booleanValue());
                    break;
                case MSG_SET_LIGHT:
                    setFlashOnOff(((Boolean) inputMessage.obj).booleanValue());
                    break;
            }
            CameraLog.info(TAG, "handleMessage what: " + inputMessage.what + " leave");
        }
    }

    /**
     * Holder idiom: INSTANCE is built once, during the holder's class initialization on the first
     * getInstance call.
     */
    public static CameraV1 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static class SingletonHolder {
        static final CameraV1 INSTANCE = new CameraV1();
    }

    /**
     * Runs on the camera thread, and initCamera opens and configures the new device. On success,
     * state becomes OPENED, config is stored and the callback's onConfigure receives the snapshot
     * from buildCameraInfo. On failure, the permission is checked and reported, state returns to
     * UNOPEN, the callback gets onOpened and errorListener gets -4.
     */
    private void handleOpenCamera(Object obj) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(5));
        Object[] params = (Object[]) obj;
        CameraParameters config = (CameraParameters) params[0];
        OpenCallback callback = (OpenCallback) params[1];
        // Releasing first means a reopen or facing switch never holds two devices at once.
        releaseCamera();
        final Camera opened = initCamera(config);
        OpenResult openResult;
        if (opened != null) {
            // 打开成功
            state = State.OPENED;
            openResult = OpenResult.SUCCESS;
            this.config = config;
            CameraLog.info(TAG, "open camera sucess :" + opened.toString());
        } else {
            // 打开失败
            int permission = checkCameraPermission();
            // A permission value of 0 is classed as denied, matching the text logged by
            // checkCameraPermission; any other value yields ERROR_UNKNOWN.
            openResult = permission == 0 ? OpenResult.ERROR_PERMISSION_DENIED : OpenResult.ERROR_UNKNOWN;
            state = State.UNOPEN;
            CameraLog.infoFormatted(TAG, "open camera fail code = %d ", openResult.ordinal());
            EventTracker.getInstance().getPublisher().post(EventMessage.obtain(7));
        }
        boolean opeSuccess = state == State.OPENED;
        CameraLog.infoFormatted(TAG, "notify open camera rst = %d ", openResult.ordinal());
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(8));

        if (callback != null) {
            if (opeSuccess) {
                callback.onConfigure(this, buildCameraInfo());
            } else {
                // open fail
                callback.onOpened();
            }
        }
        if (errorListener != null && !opeSuccess) {
            errorListener.onError(-4, this);
        }
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(9));
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(6));
    }

    @Override
    public void setErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 打开摄像头。
     */
    @Override
    public void open(final CameraParameters config, final OpenCallback callback) {
        // openRequested is set on the caller's thread before the message is posted, so focus
        // requests queued after this call pass the gate in handleAutoFocus.
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(4));
        openRequested = true;
        CameraLog.info(TAG, "send msg to do open");
        // Clearing every pending message makes an open supersede queued previews, focus requests,
        // captures and releases posted before it.
        handler.removeCallbacksAndMessages(null);
        Object params[] = new Object[2];
        params[0] = config;
        params[1] = callback;
        handler.obtainMessage(MSG_OPEN_CAMERA, params).sendToTarget();
    }

    /**
     * Logs and reports the failed open together with the permission result and whether device
     * policy allows the camera, then returns the raw permission value for handleOpenCamera to
     * classify.
     */
    private int checkCameraPermission() {
        int permission = PermissionManager.checkPermission(CameraConfig.getContext(), Manifest.permission.CAMERA);
        String msg = "open camera failed! and permission="
                + (permission == 0 ? "PERMISSION_DENIED" : "PERMISSION_GRANTED") + " dpm camera enabled = " + CameraPolicy.isCameraAllowed(CameraConfig.getContext());
        CameraLog.error(TAG, msg);
        RemoteLog.reportException(new Exception(msg));
        return permission;
    }

    /**
     * Runs on the caller's thread, not through the handler. It multiplies the running zoom by
     * ratio, clamps it to the smallest and largest supported ratios, and writes the nearest index
     * only when it differs from the current one. Example with ratios [100, 150, 200, 300], zoom
     * 100 and ratio 1.8: zoom becomes 180 and index 2 (ratio 200) is applied.
     */
    @Override
    public void setZoom(float ratio) {
        if (zoomRatios == null || camera == null) {
            return;
        }
        zoom *= ratio;
        try {
            if (zoom < zoomRatios.get(0)) {
                zoom = zoomRatios.get(0);
            }
            if (zoom > zoomRatios.get(zoomRatios.size() - 1)) {
                zoom = zoomRatios.get(zoomRatios.size() - 1);
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                // The float zoom is truncated to int for the search, and only the index reaches
                // the driver; zoom keeps its unsnapped value for the next multiplication.
                int nearestZoomIndex = findNearestZoomIndex((int) zoom);
                if (parameters.getZoom() != nearestZoomIndex) {
                    parameters.setZoom(nearestZoomIndex);
                    camera.setParameters(parameters);
                }
            } else {
                CameraLog.error(TAG, "setZoom failed for getParameters null");
            }
        } catch (Exception e) {
            CameraLog.error(TAG, "setZoom failed, " + e.getMessage());
        }
    }

    /**
     * Posts the option to the camera thread, where setWhiteBalance applies it.
     */
    @Override
    public void setOption(boolean repeat, String option) {
        handler.obtainMessage(MSG_SET_WHITE_BALANCE, new Object[]{Boolean.valueOf(repeat), option}).sendToTarget();
    }

    /**
     * Returns with no change for an empty option, no open device, null parameters or a mode the
     * driver does not list, and it also requires isAutoWhiteBalanceLockSupported before writing
     * the mode.
     */
    public void setWhiteBalance(boolean repeat, String option) {
        if (TextUtils.isEmpty(option) || camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                CameraLog.error(TAG, "params == null cause setWhiteBalance failed");
                return;
            }
            List<String> supportedModes = parameters.getSupportedWhiteBalance();
            if (supportedModes == null || !supportedModes.contains(option) || !parameters.isAutoWhiteBalanceLockSupported()) {
                CameraLog.error(TAG, "input white balance value [" + option + "] setting is not supported");
                return;
            }
            parameters.setWhiteBalance(option);
            camera.setParameters(parameters);
        } catch (Exception e) {
            CameraLog.error(TAG, "setWhiteBalance failed, " + e.getMessage());
            return;
        }
    }

    /**
     * Posts one key and value as a two-element array; handleSetParameter writes it as a string
     * driver parameter, except for the picture-size key, which reconfigures sizes instead.
     */
    @Override
    public void setParameter(String k, Object v) {
        handler.obtainMessage(MSG_SET_PARAMETER, new Object[]{k, v}).sendToTarget();
    }

    /**
     * Posts the whole map so that all its entries reach the driver in a single setParameters call.
     */
    @Override
    public void setExtras(Map<String, Object> extras) {
        handler.obtainMessage(MSG_SET_PARAMETER, extras).sendToTarget();
    }

    /**
     * Tells apart the two payload shapes: Object[] of key and value from setParameter, and Map
     * from setExtras. Values go through String.valueOf, so a null value is written as the text
     * "null". Any exception, including a driver rejecting the parameters, is only logged remotely.
     */
    private void handleSetParameter(Object o) {
        if (o instanceof Object[]) {
            try {
                Object[] kv = (Object[]) o;
                CameraLog.info(TAG, "handleSetParameter: " + Arrays.toString(kv));
                if (camera == null) {
                    return;
                }
                String k = (String) kv[0];
                // This key is intercepted: its value is parsed as an int and passed to
                // applyPictureSize, which hands it to config.setPreviewRotation; nothing is
                // written under the key itself.
                if (k.equals("fu_camera_picture_size")) {
                    applyPictureSize(Integer.parseInt(String.valueOf(kv[1])));
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.set(k, String.valueOf(kv[1]));
                camera.setParameters(parameters);
            } catch (Exception e) {
                RemoteLog.errorWithThrowable(TAG, "handleSetParameter error, " + o, e);
            }
        } else if (o instanceof Map) {
            try {
                CameraLog.info(TAG, "handleSetParameter: " + o);
                Map<String, Object> map = (Map<String, Object>) o;
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        parameters.set(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                RemoteLog.errorWithThrowable(TAG, "handleSetParameters error, " + o, e);
            }
        }
    }

    /**
     * Reads on the caller's thread; returns null when key is null, no device is open, or the
     * driver has no value for the key.
     */
    @Override
    public Object getParameter(String key) {
        if (key == null || camera == null) {
            return null;
        }
        Camera.Parameters params = camera.getParameters();
        return params.get(key);
    }

    /**
     * Collects only keys the driver has a value for, so absent keys are missing from the map
     * rather than mapped to null; the map is empty when key is null or no device is open.
     */
    @Override
    public Map<String, Object> getParameters(String... key) {
        Camera.Parameters params = null;
        Map<String, Object> rst = new HashMap<>();
        if (key != null) {
            if (camera != null) {
                params = camera.getParameters();
            }
            if (params != null) {
                for (String k : key) {
                    String v = params.get(k);
                    if (v != null) {
                        rst.put(k, v);
                    }
                }
            }
        }
        return rst;
    }

    /**
     * Returns the configuration stored by the last successful open, or null before any.
     */
    @Override
    public CameraParameters getParams() {
        return config;
    }

    /**
     * Binary search over the sorted zoomRatios that narrows to two adjacent indices around zoom
     * and returns the closer one, the lower on a tie. Example with [100, 150, 200, 300] and zoom
     * 180: bounds go 0..3, then 1..3, then 1..2, and since |180-150|=30 exceeds |180-200|=20 it
     * returns 2. Values out of range give the first or last index, and a one-entry list gives 0.
     */
    private int findNearestZoomIndex(int zoom) {
        int lowIndex = 0;
        int highIndex = zoomRatios.size() - 1;
        while (highIndex - lowIndex > 1) {
            int middle = (lowIndex + highIndex) / 2;
            if (zoom > ((Integer) this.zoomRatios.get(middle)).intValue()) {
                lowIndex = middle;
            } else {
                highIndex = middle;
            }
        }
        return Math.abs(zoom - ((Integer) this.zoomRatios.get(lowIndex)).intValue()) > Math.abs(zoom - ((Integer) this.zoomRatios.get(highIndex)).intValue()) ? highIndex : lowIndex;
    }

    /**
     * Tries the configured facing through openCameraByApiLevel; if that fails, it falls back to
     * Camera.open(), records the back camera id and reports the facing as back. A device that
     * fails PermissionManager.checkCameraPermission is released and null is returned. If every
     * attempt fails, a Pair with a null camera is still returned, and initCamera checks pair.first
     * for that.
     */
    private Pair<Camera, Boolean> openCamera(CameraParameters config) {
        boolean useFrongFace = config.isFrontFacing();

        CameraLog.info(TAG, "useFrontFace: " + useFrongFace + ", tid: " + Thread.currentThread().getId());
        Camera opened = openCameraByApiLevel(config);
        boolean realFrontFace = useFrongFace;
        if (opened == null) {
            // 回退到默认摄像头
            try {
                opened = Camera.open();
                this.cameraId = config.getBackCameraId();
                realFrontFace = false;
            } catch (Exception e) {
                CameraLog.error(TAG, "openCameraFailed, " + e.getMessage());
                RemoteLog.errorWithThrowable(TAG, "openCameraFailed", e);
            }
        }
        if (opened != null) {
            opened.setErrorCallback(this);
            if (PermissionManager.checkCameraPermission(opened) == 0) {
                opened.release();
                return null;
            }
        }
        CameraSettings.getInstance().setCameraMirror(opened, realFrontFace);
        return new Pair<>(opened, realFrontFace);
    }

    /**
     * Makes at most two attempts to open the front or back id taken from config, storing it in
     * cameraId before each attempt, and returns null after the second failure; each failure is
     * logged locally and remotely.
     */
    private Camera openCameraByApiLevel(final CameraParameters config) {
        Camera camera;
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= 2) {
                return null;
            }
            try {
                if (config.isFrontFacing()) {
                    this.cameraId = config.getFrontCameraId();
                } else {
                    this.cameraId = config.getBackCameraId();
                }
                camera = Camera.open(this.cameraId);
                CameraSettings.getInstance().setCameraMirror(camera, config.isFrontFacing());
                break;
            } catch (Exception e) {
                CameraLog.error(TAG, "openCamera by high api level failed, " + e.getMessage());
                RemoteLog.errorWithThrowable(TAG, "openCamera by high api level failed", e);
                i = i2 + 1;
            }
        }
        return camera;
    }

    /**
     * Forces NV21 preview frames and records that format in CameraSettings;
     * allocateCallbackBuffers sizes its buffers for this 12-bits-per-pixel layout.
     */
    private void configurePreviewFormat(Camera camera, Camera.Parameters params) {
        params.setPreviewFormat(ImageFormat.NV21);
        CameraSettings.getInstance().setPixelFormat(ImageFormat.NV21);
        CameraSettings.getInstance().setCameraPixelFormat(camera, ImageFormat.NV21);
    }

    /**
     * Drops any focus or metering request still queued, since both use MSG_AUTO_FOCUS, so only the
     * latest tap runs. The posted request has autoFocus true and resetFocus false, which sets
     * focus areas but no metering areas.
     */
    @Override
    public void focusAt(Point center, int reqWidth, int reqHeight) {
        handler.removeMessages(MSG_AUTO_FOCUS);
        Object[] args = new Object[]{center.x, center.y, reqWidth, reqHeight, false, true, false};
        handler.obtainMessage(MSG_AUTO_FOCUS, args).sendToTarget();
    }

    /**
     * Posts a request with autoFocus false and resetFocus true, so handleAutoFocus sets metering
     * areas instead of focus areas; it still switches to auto focus mode and runs autoFocus.
     * Unlike focusAt, it leaves earlier queued requests in place.
     */
    @Override
    public void meterAt(Point center, int reqWidth, int reqHeight) {
        Object[] args = new Object[]{center.x, center.y, reqWidth, reqHeight, false, false, true};
        handler.obtainMessage(MSG_AUTO_FOCUS, args).sendToTarget();
    }

    /**
     * Removes any pending start or stop message so the last call wins, then posts a start.
     */
    @Override
    public void startFaceDetection() {
        handler.removeMessages(MSG_STOP_FACE_DETECTION);
        handler.removeMessages(MSG_START_FACE_DETECTION);
        handler.obtainMessage(MSG_START_FACE_DETECTION).sendToTarget();
    }

    /**
     * Handler-side half of startFaceDetection; does nothing when no device is open.
     */
    public void startCameraFaceDetection() {
        if (camera != null) {
            camera.startFaceDetection();
        }
    }

    /**
     * Mirror of startFaceDetection: pending start and stop messages are cleared so only this stop
     * runs.
     */
    @Override
    public void stopFaceDetection() {
        handler.removeMessages(MSG_START_FACE_DETECTION);
        handler.removeMessages(MSG_STOP_FACE_DETECTION);
        handler.obtainMessage(MSG_STOP_FACE_DETECTION).sendToTarget();
    }

    public void stopCameraFaceDetection() {
        if (camera != null) {
            camera.stopFaceDetection();
        }
    }

    /**
     * Converts a view-space point into a driver-space rectangle and switches to auto focus mode.
     * It then sets focus areas, metering areas or both as the flags ask, applies the parameters
     * and starts a one-shot autofocus. The callback restores the focus mode chosen in initCamera.
     * It returns early when no device or listener exists, when no open was requested, or when the
     * parameters cannot be read.
     */
    private void handleAutoFocus(float centerX, float centerY, int displayPreviewWidth, int displayPreviewHeight, boolean focusOnTouch, boolean autoFocus, boolean resetFocus) {
        if (!isOpened() || autoFocusListener == null) {
            CameraLog.error(TAG, "camera not initialized");
        } else if (!openRequested) {
            CameraLog.debug(TAG, "autofocusing...");
        } else {
            Rect rect = calculateFocusRect(centerX, centerY, displayRotation, displayPreviewWidth, displayPreviewHeight, 1.0f, isFrontFacing());

            Camera.Parameters params = null;
            try {
                params = camera.getParameters();
            } catch (Exception e) {
                CameraLog.errorFormatted(TAG, "camera getParameters exception %s", e.getMessage());
                return;
            }
            if (params == null) {
                return;
            }

            List<Camera.Area> areas = null;
            List<String> supportModes = params.getSupportedFocusModes();
            if (supportModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (params.getMaxNumFocusAreas() > 0) {
                    areas = new ArrayList<>();
                    // A weight of 1000 is the top of the Camera.Area weight range; the same list
                    // is reused for metering when both kinds of area are set.
                    areas.add(new Camera.Area(rect, 1000));
                    if (autoFocus) {
                        params.setFocusAreas(areas);
                    }
                }
                // Torch mode during focus applies only when setAutoFlash recorded FLASH_MODE_TORCH
                // and the request has focusOnTouch set.
                if (FLASH_MODE_TORCH == flashMode && focusOnTouch) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
            } else {
                CameraLog.error(TAG, "camera don't support auto focus");
            }
            // Metering areas need both driver support and the resetFocus flag; focusAt leaves the
            // flag false, so its requests always take the logging branch.
            if (params.getMaxNumMeteringAreas() <= 0 || !resetFocus) {
                CameraLog.error(TAG, "camera don't support metering");
            } else {
                if (areas == null) {
                    areas = new ArrayList<>();
                    areas.add(new Camera.Area(rect, 1000));
                }
                params.setMeteringAreas(areas);
            }
            try {
                // The null check and both device calls run under cameraLock, so releaseCamera
                // cannot clear the field between them.
                synchronized (cameraLock) {
                    if (camera != null) {
                        camera.setParameters(params);
                        camera.autoFocus(autoFocusListener);
                    }
                }
                CameraLog.info(TAG, "start autoFocus");
            } catch (Exception e) {
                CameraLog.error(TAG, "autofocus failed, " + e.getMessage());
                openRequested = true;
            }

        }
    }

    /**
     * Maps a point in a containerWidth by containerHeight view into the driver's -1000..1000 area
     * space, then rotates or mirrors it for the display orientation and facing. It builds a box of
     * 300 units, stretched or shrunk on one axis by the container's aspect ratio. The preview size
     * cancels out of the mapping, so only the point's fraction of the container matters, but
     * previewSize must still be set.
     */
    private Rect calculateFocusRect(float centerX, float centerY, int orientation, int containerWidth, int containerHeight, float coefficient, boolean isFrontFace) {
        int focusSize = Float.valueOf(300.0f * coefficient).intValue();
        int previewWidth;
        int previewHeight;
        if (270 == orientation || orientation == 90) {
            previewWidth = previewSize.y;
            previewHeight = previewSize.x;
        } else {
            previewWidth = previewSize.x;
            previewHeight = previewSize.y;
        }
        // 映射到相机坐标系 [-1000, 1000]
        int coordinateX = (int) (centerX * (((float) previewWidth) * 1.0f / ((float) containerWidth)) / ((float) previewWidth) * 2000.0f - 1000.0f);
        // Like x, y reduces to centerY / containerHeight * 2000 - 1000; in a 1920-high container,
        // y 960 maps to 0, 0 maps to -1000 and 1920 maps to 1000.
        int coordinateY = (int) (centerY * (((float) previewHeight) * 1.0f / ((float) containerHeight)) / ((float) previewHeight) * 2000.0f - 1000.0f);
        // Front camera: 0 mirrors x, 90 swaps the axes, 180 flips y, and 270 swaps with both
        // negated; an orientation outside these four values centres the box at 0,0.
        if (isFrontFace) {
            if (orientation == 0) {
                coordinateX = -coordinateX;
            } else if (orientation == 90) {
                int tmp = coordinateX;
                coordinateX = coordinateY;
                coordinateY = tmp;
            } else if (orientation == 180) {
                coordinateY = -coordinateY;
            } else if (orientation == 270) {
                int tmp = coordinateX;
                coordinateX = -coordinateY;
                coordinateY = -tmp;
            } else {
                coordinateY = 0;
                coordinateX = 0;
            }
        } else if (orientation != 0) {
            // A back camera at 0 needs no change; at 90, x is negated and then swapped with y, so
            // a top-left tap at (-1000, -1000) becomes (-1000, 1000).
            if (orientation == 90) {
                coordinateX = -coordinateX;
                int tmp = coordinateX;
                coordinateX = coordinateY;
                coordinateY = tmp;
            } else if (orientation == 180) {
                coordinateX = -coordinateX;
                coordinateY = -coordinateY;
            } else if (orientation == 270) {
                int tmp = coordinateX;
                coordinateX = -coordinateY;
                coordinateY = -tmp;
            } else {
                coordinateY = 0;
                coordinateX = 0;
            }
        }
        int rectWidth;
        int rectHeight;
        // The box is focusSize along one axis and scaled by the container's aspect ratio along the
        // other; for a 1080x1920 container at 90 degrees, width is 1080/1920*300 = 168 and height
        // is 300.
        if (270 == orientation || orientation == 90) {
            rectWidth = (int) (((1.0f * ((float) containerWidth)) / ((float) containerHeight)) * ((float) focusSize));
            rectHeight = focusSize;
        } else {
            rectWidth = focusSize;
            rectHeight = (int) (((1.0f * ((float) containerHeight)) / ((float) containerWidth)) * ((float) focusSize));
        }
        // right and bottom are built from the already clamped left and top and then clamped again,
        // so near an edge the box shrinks rather than shifts. With x = -1000 and width 168, left
        // is -1000 and right -832; with y = 1000 and height 300, top is 850 and bottom 1000.
        int left = clamp(coordinateX - (rectWidth / 2), -1000, 1000);
        int right = clamp(rectWidth + left, -1000, 1000);
        int top = clamp(coordinateY - (rectHeight / 2), -1000, 1000);
        int bottom = clamp(rectHeight + top, -1000, 1000);
        return new Rect(left, top, right, bottom);

    }

    @Override
    public boolean isFrontFacing() {
        return frontFace;
    }

    /**
     * Reads camera under cameraLock; true from a successful initCamera until releaseCamera or
     * onError clears it.
     */
    @Override
    public boolean isOpened() {
        synchronized (cameraLock) {
            if (camera == null) {
                return false;
            }
            return true;
        }
    }


    /**
     * Posts the request; setAutoFlash runs on the camera thread.
     */
    @Override
    public void setAutoFlashEnabled(boolean on) {
        handler.obtainMessage(MSG_SET_AUTO_FLASH, Boolean.valueOf(on)).sendToTarget();
    }

    /**
     * Turning on uses the driver's auto flash only below Lollipop and when that mode is listed.
     * Otherwise it only records FLASH_MODE_TORCH for handleAutoFocus, and the driver's flash mode
     * is left as it was, although setParameters still runs. Turning off always writes
     * FLASH_MODE_OFF.
     */
    public void setAutoFlash(boolean on) {
        if (camera == null) {
            return;
        }
        CameraLog.info(TAG, "switch auto flash: " + on);
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                CameraLog.info(TAG, "can't set flash mode for getParameters null ");
                return;
            }
            if (on) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    flashMode = FLASH_MODE_AUTO;
                } else {
                    flashMode = FLASH_MODE_TORCH;
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashMode = FLASH_MODE_OFF;
            }
            CameraLog.debug(TAG, "flash mode: " + parameters.getFlashMode());
            camera.setParameters(parameters);
        } catch (Exception e) {
            CameraLog.error(TAG, "can't set flash mode");
        }
    }

    /**
     * Posts to setTorch, which switches the flash mode between TORCH and OFF.
     */
    @Override
    public void setTorchEnabled(boolean enabled) {
        handler.obtainMessage(MSG_SET_TORCH, Boolean.valueOf(enabled)).sendToTarget();
    }

    /**
     * Posts to setFlashOnOff, which switches between FLASH_MODE_ON, where the flash fires for each
     * capture, and OFF.
     */
    @Override
    public void setFlashEnabled(boolean enabled) {
        handler.obtainMessage(MSG_SET_LIGHT, Boolean.valueOf(enabled)).sendToTarget();
    }

    /**
     * Computed in initCamera from getMaxNumMeteringAreas and not reset on release, so it reflects
     * the last opened device even after close.
     */
    @Override
    public boolean isMeteringSupported() {
        return meteringSupported;
    }


    /**
     * Runs on the camera thread; writes FLASH_MODE_ON or OFF directly and leaves the flashMode
     * field as it is.
     */
    public void setFlashOnOff(boolean enabled) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                CameraLog.info(TAG, "can't switchLight for getParameters null ");
                return;
            }
            if (enabled) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            CameraLog.error(TAG, "light up failed, " + e.getMessage());
        }
    }

    /**
     * Runs on the camera thread; writes TORCH or OFF directly and, like setFlashOnOff, leaves the
     * flashMode field as it is.
     */
    public void setTorch(boolean enabled) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                CameraLog.info(TAG, "can't switchLight for getParameters null ");
                return;
            }
            if (enabled) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            CameraLog.error(TAG, "light up failed, " + e.getMessage());
        }
    }

    /**
     * Opens a device and configures it in one pass on the camera thread. It sets facing, mirror
     * and display rotation, then frame rate, preview size, and picture size with JPEG quality and
     * vendor ZSL keys. After that come NV21 format, zoom ratios, focus mode, torch and metering
     * support, and extra pairs from config. All changes collect in one Camera.Parameters and reach
     * the driver in a single setParameters. If any step throws, the device is released, camera is
     * cleared and null is returned.
     */
    private Camera initCamera(CameraParameters config) {
        CameraLog.debug(TAG, "initCamera");

        Pair<Camera, Boolean> pair;
        List<Point> picSizes;
        List<Point> prevSizes;
        Point bestPicSize;
        Point bestPreviewSize;

        RemoteLog.info(TAG, "open camera begin");
        pair = openCamera(config);
        RemoteLog.info(TAG, "open camera end ,and rst = " + (pair == null ? "fail" : "success"));
        if (pair == null || pair.first == null) {
            CameraLog.error(TAG, "open camera failed");
            return null;
        }
        frontFace = config.isFrontFacing();
        // After a fallback to the default back camera, frontFace follows the facing actually
        // opened rather than the one requested.
        if (config.isFrontFacing() != pair.second.booleanValue()) {
            CameraLog.info(TAG, "initCamera openCamera degrade, final front? " + pair.second);
            frontFace = pair.second.booleanValue();
        }
        synchronized (cameraLock) {
            camera = pair.first;
        }
        // orientation holds the front or back camera id from config, and that id is the argument
        // from which calcDisplayOrientation yields displayRotation.
        int orientation = 0;
        if (frontFace) {
            orientation = config.getFrontCameraId();
        } else {
            orientation = config.getBackCameraId();
        }
        CameraSettings.getInstance().setMirror(frontFace);
        displayRotation = config.calcDisplayOrientation(orientation);
        CameraSettings.getInstance().setOrientation(displayRotation);
        CameraSettings.getInstance().setCameraRotation(pair.first, displayRotation);
        CameraLog.info(TAG, "initCamera cameraId: " + orientation + ", displayRotation: " + displayRotation);
        try {
            Camera.Parameters params = pair.first.getParameters();
            // chooseFps receives the driver's frame-rate list; a result of 0 or less leaves the
            // driver's default rate.
            int fps = config.chooseFps(frontFace, params.getSupportedPreviewFrameRates());
            if (fps > 0) {
                params.setPreviewFrameRate(fps);
            }
            List<Camera.Size> list = params.getSupportedPreviewSizes();
            if (list != null) {
                prevSizes = new ArrayList<>(list.size());
                for (Camera.Size size : list) {
                    prevSizes.add(new Point(size.width, size.height));
                }
            } else {
                prevSizes = null;
            }
            // choosePreviewSize may receive null when the driver lists no sizes; a null result
            // leaves the preview size, previewSize and CameraSettings unchanged and also skips
            // picture-size selection below.
            bestPreviewSize = config.choosePreviewSize(frontFace, prevSizes);
            if (bestPreviewSize != null) {
                previewSize = bestPreviewSize;
                params.setPreviewSize(bestPreviewSize.x, bestPreviewSize.y);
                CameraSettings.getInstance().setCameraPreviewSize(pair.first, new Size(bestPreviewSize.x, bestPreviewSize.y));
                CameraSettings.getInstance().setPreviewWidth(bestPreviewSize.x);
                CameraSettings.getInstance().setPreviewHeight(bestPreviewSize.y);
            }
            if (bestPreviewSize != null) {
                list = params.getSupportedPictureSizes();
                if (list != null) {
                    picSizes = new ArrayList<>(list.size());
                    for (Camera.Size size : list) {
                        picSizes.add(new Point(size.width, size.height));
                    }
                } else {
                    picSizes = null;
                }
                bestPicSize = config.choosePictureSize(frontFace, picSizes, bestPreviewSize);
            } else {
                bestPicSize = null;
            }
            pictureSize = bestPicSize;
            // JPEG quality 100, ZSL and shutter muting are applied only when a picture size was
            // chosen.
            if (bestPicSize != null) {
                params.setPictureSize(bestPicSize.x, bestPicSize.y);
                params.setJpegQuality(100);
                if (config.isContinuousFocusSupported()) {
                    String zslValues = params.get("zsl-values");
                    // The zsl key is switched on only when it is currently off and its value list
                    // contains on; zslEnabled then reflects what the parameters now report. The
                    // zsd-mode key is tried only when no zsl-values list exists and both the
                    // feature flag and DirectionHelper allow it.
                    if ("off".equals(params.get("zsl")) && zslValues != null && zslValues.contains("on")) {
                        params.set("zsl", "on");
                    }
                    zslEnabled = "on".equals(params.get("zsl"));
                    if (!zslEnabled && TextUtils.isEmpty(zslValues) && CameraFeatures.zslEnabled.get().booleanValue() && DirectionHelper.INSTANCE.isAvailable() && DirectionHelper.INSTANCE.isStable()) {
                        zslValues = params.get("zsd-mode-values");
                        if ("off".equals(params.get("zsd-mode")) && zslValues != null && zslValues.contains("on")) {
                            params.set("zsd-mode", "on");
                        }
                        zslEnabled = "on".equals(params.get("zsd-mode"));
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        // enableShutterSound needs API 17; a failure is logged and ignored.
                        pair.first.enableShutterSound(false);
                    } catch (Exception e) {
                        CameraLog.warn(TAG, "unsupport disableShutterSound, " + e);
                    }
                }
                CameraSettings.getInstance().setCameraPictureSize(pair.first, new Size(bestPicSize.x, bestPicSize.y));

            }

            configurePreviewFormat(pair.first, params);
            // zoomRatios is cleared before the check, so a device without zoom never keeps the
            // previous device's list; the sort reorders the list the driver returned.
            zoomRatios = null;
            if (params.isZoomSupported()) {
                zoomRatios = params.getZoomRatios();
                Collections.sort(zoomRatios);
                CameraLog.debug(TAG, "ratios: " + zoomRatios);
                zoom = 100;
            } else {
                CameraLog.error(TAG, "camera don't support zoom");
            }
            // Preference order is continuous video, then continuous picture, then auto; the
            // resulting mode goes into AutoFocusListener so that one-shot focus can return to it.
            List<String> supportModes = params.getSupportedFocusModes();
            if (supportModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (supportModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            autoFocusListener = new AutoFocusListener(params.getFocusMode());
            CameraLog.info(TAG, "supportModes: " + supportModes + "focusMode: " + autoFocusListener.focusMode);
            supportModes = params.getSupportedFlashModes();
            CameraLog.info(TAG, "flashMode: " + supportModes);
            this.torchSupported = supportModes != null && supportModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            this.meteringSupported = params.getMaxNumMeteringAreas() > 0;
            // Extra pairs from config are applied last, so they override any value set above for
            // the same key.
            Map<String, String> extraParams = config.getExtraInfo(this);
            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    CameraLog.info(TAG, "extra param, k: " + ((String) entry.getKey()) + ", v: " + ((String) entry.getValue()));
                    params.set((String) entry.getKey(), (String) entry.getValue());
                }
            }
            pair.first.setParameters(params);
        } catch (Exception e) {
            pair.first.release();
            CameraLog.errorWithThrowable(TAG, "setParametersError false", e);
            synchronized (cameraLock) {
                camera = null;
                return null;
            }

        }
        // The burst period is read back after setParameters; a failure sets it to 0, which makes
        // getZslTimeOffset return 0.
        if (zslEnabled) {
            try {
                zslPeriodTime = (long) pair.first.getParameters().getInt("zsl-burst-led-on-period");
                CameraLog.info(TAG, "zslPeriodTime: " + zslPeriodTime);
            } catch (Exception e2) {
                zslPeriodTime = 0;
                CameraLog.warn(TAG, "get zsl period time error, " + e2);
            }
        }
        return pair.first;

    }

    /**
     * Under cameraLock, stops preview, detaches the preview callback and releases the device,
     * logging each step's exceptions so that release still runs after a failed stop. camera and
     * autoFocusListener are cleared even when no device was open, and state is left to the
     * callers.
     */
    private void releaseCamera() {
        synchronized (cameraLock) {
            if (camera != null) {
                RemoteLog.info(TAG,"release camera begin");
                CameraLog.info(TAG,"release camera begin");
                try {
                    bufferCallbacksAdded.set(false);
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                } catch (Exception e) {
                    CameraLog.errorWithThrowable(TAG, "exception on stopPreview, ", e);
                    RemoteLog.errorWithThrowable(TAG, "exception on stopPreview",e);
                }
                try {
                    camera.release();
                } catch (Exception e2) {
                    CameraLog.errorWithThrowable(TAG, "exception on releaseCamera, ", e2);
                    RemoteLog.errorWithThrowable(TAG, "exception on releaseCamera",e2);
                }
                RemoteLog.info(TAG,"release camera end");
                CameraLog.info(TAG,"release camera end");
            }
            camera = null;
            autoFocusListener = null;
        }
    }

    /**
     * Clears every queued message first, so nothing posted earlier and not yet handled touches the
     * device after release is requested; release is also the one message that background mode lets
     * through.
     */
    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        handler.obtainMessage(MSG_RELEASE_CAMERA).sendToTarget();
    }

    /**
     * Marks the state UNOPEN before releasing, so isPreviewing is false while teardown runs.
     */
    private void handleRelease() {
        CameraLog.info(TAG, "call release by outside");
        state = State.UNOPEN;
        releaseCamera();
    }

    /**
     * Posts without clearing the queue, so previews queued earlier still run before this stop.
     */
    @Override
    public void stopPreview() {
        handler.obtainMessage(MSG_STOP_PREVIEW).sendToTarget();
    }

    /**
     * Cancels any running autofocus before stopping; state becomes PAUSE only when both calls
     * succeed.
     */
    private void handleStopPreview() {
        synchronized (cameraLock) {
            CameraLog.info(TAG, "stopPreview");
            if (camera != null) {
                try {
                    camera.cancelAutoFocus();
                    camera.stopPreview();
                    state = State.PAUSE;
                } catch (Exception e) {
                    CameraLog.error(TAG, "stop preview exception " + e.getMessage());
                }
            }
        }
    }

    /**
     * Stored for the next handleStartPreview, which registers it with buffers; a preview already
     * running is not affected.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surface) {
        startPreview(surface, false);
    }


    public void startPreview(SurfaceTexture surface, boolean applyOrientation) {
        postStartPreview(surface, applyOrientation, null);
    }

    /**
     * Replaces any queued start request, so only the newest surface and listener are used.
     */
    public void postStartPreview(SurfaceTexture texture, boolean applyOrientation, PreviewStartListener listener) {
        PreviewRequest request = new PreviewRequest(texture, applyOrientation, listener);
        handler.removeMessages(MSG_START_PREVIEW);
        handler.obtainMessage(MSG_START_PREVIEW, request).sendToTarget();
    }

    /**
     * Bundles one start-preview call's arguments into a single Message obj.
     */
    private static class PreviewRequest {
        SurfaceTexture texture;
        boolean applyOrientation;
        PreviewStartListener listener;

        PreviewRequest(SurfaceTexture texture, boolean applyOrientation, PreviewStartListener listener) {
            this.texture = texture;
            this.applyOrientation = applyOrientation;
            this.listener = listener;
        }
    }

    /**
     * With a device open, it stops a running preview and queues callback buffers once per device
     * and preview size. It attaches the preview callback and texture, starts preview and records
     * previewStartTime for ZSL timing. It then notifies the config's lifecycle listener and the
     * request listener, and tries face detection when config supports it. Without a device but
     * with a stored config, it reopens and, once configured, posts the same texture again without
     * the request's listener. Failures report false to the listener, and RuntimeException or
     * IOException reports -2 or -3 to errorListener.
     */
    private void handleStartPreview(final PreviewRequest request) {
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(10, getPreviewSize()));
        synchronized (cameraLock) {
            long start = System.currentTimeMillis();
            if (camera != null) {
                try {
                    if (State.PREVIEW == state) {
                        camera.stopPreview();
                        state = State.PAUSE;
                    }
                    if (previewCallback != null) {
                        // 回调缓冲区只添加一次
                        if (bufferCallbacksAdded.compareAndSet(false, true)) {
                            // compareAndSet makes the add happen once, until releaseCamera,
                            // onError or applyPictureSize clears the flag;
                            // setPreviewCallbackWithBuffer delivers frames only into buffers
                            // queued this way.
                            for (byte[] buffer : allocateCallbackBuffers()) {
                                camera.addCallbackBuffer(buffer);
                            }
                        }
                        camera.setPreviewCallbackWithBuffer(previewCallback);
                    }
                    if (request != null && request.texture != null) {
                        // Display orientation is applied only when the request asks for it and a
                        // texture is supplied.
                        if (request.applyOrientation) {
                            applyDisplayOrientation();
                        }
                        camera.setPreviewTexture(request.texture);
                    }
                    CameraParameters.LifecycleListener listener = config.getFocusListener();
                    if (listener != null) {
                        listener.onFocusStart(this);
                    }
                    camera.startPreview();
                    state = State.PREVIEW;
                    previewStartTime = SystemClock.elapsedRealtime();
                    if (listener != null) {
                        listener.onFocusEnd(this);
                    }
                    if (request != null && request.listener != null) {
                        request.listener.onResult(true);
                    }
                    if (config.isFaceDetectionSupported()) {
                        try {
                            camera.startFaceDetection();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e3) {
                    CameraLog.errorWithThrowable(TAG, "start preview exception ", e3);
                    RemoteLog.reportException(e3);
                    EventTracker.getInstance().getPublisher().post(EventMessage.obtain(12));
                    if (request != null && request.listener != null) {
                        request.listener.onResult(false);
                    }
                    if (errorListener != null) {
                        if (e3 instanceof RuntimeException) {
                            errorListener.onError(-2, this);
                        } else if (e3 instanceof IOException) {
                            errorListener.onError(-3, this);
                        }
                    }
                }
            } else if (config != null) {
                // open clears the handler queue, so requests posted after this start and not yet
                // handled are dropped before the reopen.
                open(config, new OpenCallback() {
                    @Override
                    public void onConfigure(CameraController controller, com.lm.fucamera.camera.CameraSettings info) {
                        startPreview(request.texture, request.applyOrientation);
                    }
                    @Override
                    public void onOpened() {}
                });
            }
            CameraLog.info(TAG, "startPreview, cost: " + (System.currentTimeMillis() - start));
        }
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(11));
    }


    @Override
    public int getDisplayRotation() {
        return displayRotation;
    }

    /**
     * These getters return values from the last open or applyPictureSize; releaseCamera does not
     * clear them.
     */
    @Override
    public Point getPreviewSize() {
        return previewSize;
    }

    @Override
    public Point getPictureSize() {
        return pictureSize;
    }

    /**
     * One NV21 frame takes width*height*3/2 bytes, so 1280x720 gives 1,382,400. The buffer count
     * comes from config.getMaxFaceCount(): negative values become 1, and zero yields no buffers.
     * Array.newInstance builds the whole count-by-size byte matrix in one call.
     */
    private byte[][] allocateCallbackBuffers() {
        Point previewSize = getPreviewSize();
        int previewBytesSize = (previewSize.x * previewSize.y * 3) / 2;
        int threadSize = config.getMaxFaceCount();
        if (threadSize < 0) {
            threadSize = 1;
        }
        return (byte[][]) Array.newInstance(byte.class, new int[]{threadSize, previewBytesSize});
    }


    /**
     * Unlike most posts here, this removes no queued messages, so repeated calls each produce a
     * capture.
     */
    @Override
    public void takePicture(final CameraController.PreviewCallback callback) {
        final Message message = handler.obtainMessage(MSG_TAKE_PICTURE, callback);
        // Sent immediately when isZslEnabled() is true, otherwise delayed by
        // config.getDefaultZoom() milliseconds.
        long delay = isZslEnabled() ? 0 : config.getDefaultZoom();
        handler.sendMessageDelayed(message, delay);
        CameraLog.info(TAG, "takePicture delay: " + delay + ", zslSupport: " + isZslEnabled());
    }

    /**
     * Requests only the JPEG callback. When it arrives, RenderStats closes the capture timing
     * started just before, and the bytes go to the caller's onPreviewFrame tagged as
     * ImageFormat.JPEG. Exceptions thrown by takePicture itself go to onPreviewError. The zoom
     * listener's onStart runs both before the request and inside the callback.
     */
    private void handleTakePicture(final PreviewCallback callback) {
        synchronized (cameraLock) {
            if (camera == null) {
                CameraLog.info(TAG, "takePicture fail for camera null");
                return;
            }
            CameraLog.info(TAG, "takePicture");
            try {
                final CameraParameters.ChangeListener listener = config.getZoomListener();
                if (listener != null) {
                    listener.onStart(this);
                }
                RenderStats.INSTANCE.beginCapture();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] jpeg, Camera lastCamera) {
                        RenderStats.INSTANCE.endCapture();
                        CameraLog.info(TAG, "takePicture callback, data: " + jpeg);
                        if (listener != null) {
                            listener.onStart(CameraV1.this);
                        }
                        callback.onPreviewFrame(jpeg, ImageFormat.JPEG, CameraV1.this);
                    }
                });
            } catch (Exception e) {
                CameraLog.errorWithThrowable(TAG, "handleTakePicture error", e);
                if (callback != null) {
                    callback.onPreviewError(e);
                }
            }
            CameraLog.info(TAG, "takePicture end");
        }
    }

    /**
     * This flag and the next two report false once the device is gone, although the underlying
     * fields keep their last values.
     */
    @Override
    public boolean isTorchSupported() {
        return camera != null && torchSupported;
    }

    @Override
    public boolean isZslEnabled() {
        return camera != null && zslEnabled;
    }

    @Override
    public boolean hasPictureSize() {
        return camera != null && pictureSize != null;
    }

    /**
     * Chooses preview and picture sizes again from the open device's lists, and resets
     * bufferCallbacksAdded whenever a preview size is chosen so that the next handleStartPreview
     * queues buffers of the new size. A picture size is chosen only when
     * config.isContinuousFocus() is true, and ZSL is rechecked only through the zsl key.
     * config.setPreviewRotation gets the picture size, possibly null, and orientation. All changes
     * reach the driver in one setParameters, and preview is neither stopped nor restarted here.
     */
    private void applyPictureSize(int orientation) {
        Camera.Parameters params = camera.getParameters();
        List<Point> prevSizes;
        List<Camera.Size> list = params.getSupportedPreviewSizes();
        if (list != null) {
            prevSizes = new ArrayList<>(list.size());
            for (Camera.Size size : list) {
                prevSizes.add(new Point(size.width, size.height));
            }
        } else {
            prevSizes = null;
        }
        Point bestPreviewSize = config.choosePreviewSize(frontFace, prevSizes);
        if (bestPreviewSize != null) {
            previewSize = bestPreviewSize;
            bufferCallbacksAdded.set(false);
            params.setPreviewSize(bestPreviewSize.x, bestPreviewSize.y);
            CameraSettings.getInstance().setCameraPreviewSize(camera, new Size(bestPreviewSize.x, bestPreviewSize.y));
            CameraSettings.getInstance().setPreviewWidth(bestPreviewSize.x);
            CameraSettings.getInstance().setPreviewHeight(bestPreviewSize.y);
        }
        List<Point> picSizes;
        Point bestPicSize = null;
        if (config.isContinuousFocus() && bestPreviewSize != null) {
            list = params.getSupportedPictureSizes();
            if (list != null) {
                picSizes = new ArrayList<>(list.size());
                for (Camera.Size size : list) {
                    picSizes.add(new Point(size.width, size.height));
                }
            } else {
                picSizes = null;
            }
            bestPicSize = config.choosePictureSize(frontFace, picSizes, bestPreviewSize);
        }
        if (bestPicSize != null) {
            pictureSize = bestPicSize;
            Log.d(TAG, "mPictureSize: " + pictureSize);
            params.setPictureSize(bestPicSize.x, bestPicSize.y);
            params.setJpegQuality(100);
            if (config.isContinuousFocusSupported()) {
                String zslValues = params.get("zsl-values");
                if ("off".equals(params.get("zsl")) && zslValues != null && zslValues.contains("on")) {
                    params.set("zsl", "on");
                }
                zslEnabled = "on".equals(params.get("zsl"));
            }
            if (zslEnabled) {
                try {
                    zslPeriodTime = params.getInt("zsl-burst-led-on-period");
                    CameraLog.info(TAG, "zslPeriodTime: " + zslPeriodTime);
                } catch (Exception e) {
                    CameraLog.warn(TAG, "get zsl period time error, " + e);
                }
            }
            CameraSettings.getInstance().setCameraPictureSize(camera, new Size(bestPicSize.x, bestPicSize.y));
        }
        config.setPreviewRotation(bestPicSize, orientation);
        camera.setParameters(params);
    }

    /**
     * Phase of the current time within the ZSL burst period since preview start, shifted by half a
     * period; 0 when ZSL is off or the period is not positive. Example with a 300 ms period and
     * 1000 ms since preview start: (1000 + 150) % 300 = 250.
     */
    public long getZslTimeOffset() {
        return (!zslEnabled || zslPeriodTime <= 0) ? 0 : (SystemClock.elapsedRealtime() - previewStartTime + (zslPeriodTime / 2)) % zslPeriodTime;
    }

    /**
     * Snapshot handed to OpenCallback.onConfigure; null when no device is open, and zoomSupported
     * requires a non-empty ratio list.
     */
    private com.lm.fucamera.camera.CameraSettings buildCameraInfo() {
        com.lm.fucamera.camera.CameraSettings occInfo = null;
        if (camera != null) {
            occInfo = new com.lm.fucamera.camera.CameraSettings();
            occInfo.frontFacing = isFrontFacing();
            occInfo.previewSize = previewSize;
            occInfo.pictureSize = pictureSize;
            occInfo.torchSupported = torchSupported;
            occInfo.zslEnabled = zslEnabled;
            occInfo.zoomSupported = zoomRatios != null && !zoomRatios.isEmpty();
            occInfo.hasPictureSize = hasPictureSize();
            occInfo.orientation = displayRotation;
            occInfo.meteringSupported = meteringSupported;
        }
        return occInfo;
    }

    /**
     * Hands out the raw device outside the camera thread and without cameraLock; it is null before
     * open and after release or error.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Callback for the one-shot autofocus started by handleAutoFocus. Whatever the result, it
     * cancels the focus run and, when a mode was recorded at open, restores it, so a continuous
     * mode resumes after a tap.
     */
    class AutoFocusListener implements Camera.AutoFocusCallback {
        final String focusMode;

        public AutoFocusListener(String str) {
            this.focusMode = str;
        }

        @Override // android.hardware.Camera.AutoFocusCallback
        public void onAutoFocus(boolean success, Camera camera) {
            camera.cancelAutoFocus();
            if (!TextUtils.isEmpty(focusMode)) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Combines the sensor orientation from Camera.getCameraInfo with the current display rotation.
     * Front cameras add the two angles and take the complement to offset mirroring, so sensor 270
     * at rotation 0 gives 270 and then 90. Back cameras subtract, so sensor 90 at rotation 90
     * gives 0.
     */
    private void applyDisplayOrientation() {
        if (camera == null) {
            return;
        }

        // See android.hardware.Camera.setDisplayOrientation for
        // documentation.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // degrees stays 0 for any rotation value outside the four Surface constants.
        int degrees = 0;
        WindowManager windowManager = (WindowManager) CameraConfig.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotate = windowManager.getDefaultDisplay().getRotation();
        Camera.getCameraInfo(cameraId, info);
        switch (rotate) {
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
        {
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
        }
    }


    /**
     * True only between a successful handleStartPreview and the next stop, restart, release, open
     * or error.
     */
    public boolean isPreviewing() {
        return State.PREVIEW == state;
    }

    /**
     * Value held in state; open, preview start and stop, release and onError each write it.
     */
    static enum State {
        UNOPEN,
        OPENING,
        OPENED,
        PAUSE,
        PREVIEW,
    }

    /**
     * Limits x to the inclusive range min..max; calculateFocusRect calls it with -1000 and 1000.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
