/*
 * Hosts the camera preview: it builds a CameraPreviewView inside the gpuContainer layout, opens
 * the camera through openCameraTask, and routes face detection, effect status and gesture events
 * to an EffectEngineController and to overridable hooks. Opening starts from onRelease or
 * startCameraIfNeeded, which onFragmentVisible and the preview-size listener call. The camera
 * callbacks then update isFrontCamera, isCameraOpened and the mirroring before posting the opened
 * or failed hooks to the main thread. EventBus and tracker listeners are registered in matching
 * pairs: onCreate with onDestroy, initView with onDestroyView, and onResume with onPause. A failed
 * open can lead to a camera permission request and, after a permanent denial, to the fragment's
 * own dialog that points to the app settings. Subclasses customise behaviour through the empty
 * protected hooks near the end and the CameraFragmentCallback interface.
 */
package com.lemon.faceu.plugin.camera.cute;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lemon.permission.ActionCallback;
import com.lemon.permission.PermissionUtils;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceCameraInfo;
import com.lemon.faceu.common.compatibility.DeviceModelChecker;
import com.lemon.faceu.common.compatibility.UpdateDeviceInfoManager;
import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.faceu.common.event.DeviceUpdateEvent;
import com.lemon.faceu.common.event.NotifyMessageEvent;
import com.lemon.faceu.common.event.ReqResumeCameraEvent;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.timing.LaunchTimeLog;
import com.lemon.faceu.common.timing.TimeMonitor;
import com.lemon.faceu.common.util.AppSettingsHelper;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageSharpnessFilter;
import com.lemon.faceu.openglfilter.gpuimage.filtergroup.GPUImageFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.filtergroup.MultiGroupFilter;
import com.lemon.faceu.plugin.camera.fps.CameraFrameEventHandler;
import com.lemon.faceu.plugin.camera.fps.FpsReporter;
import com.lemon.faceu.plugin.camera.hdcapture.CameraFeatures;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineController;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.misc.CameraScreenSize;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.preview.CameraParams;
import com.lemon.faceu.plugin.camera.preview.FrameRenderer;
import com.lemon.faceu.plugin.camera.preview.GlRenderer;
import com.lemon.faceu.plugin.camera.preview.RenderCapability;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.sdk.utils.TickTimer;
import com.draletro.beauty.config3.R;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.widget.PermissionDialog;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.camerabase.detect.DetectorApi;
import com.lm.camerabase.event.EventTracker;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.camera.CameraSettings;
import com.lm.fucamera.camera2.CameraParameters;
import com.lm.fucamera.direction.DirectionDetectorHolder;
import com.lm.fucamera.display.CameraPipeline;
import com.lm.fucamera.display.CameraPreviewView;
import com.lm.fucamera.display.FuCameraHost;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CameraGestureListener, so the host can drive switching, zoom, touch metering, flash,
 * grid and effect toggles directly on the preview.
 */
public class CuteCameraFragment extends BaseFragment implements CameraGestureListener {

    private static final boolean DEBUG_MODE = false;
    static final String TAG = "CuteCameraFragment";
    public static final int CAMERA_REQUEST_CODE = 108;
    protected View captureAnimView;
    private GPUImageSharpnessFilter sharpnessFilter;

    /**
     * Last parameters built by createCameraConfig; the preview-size listener casts it to
     * CameraParams to update the photo flags, which holds because createCameraConfig only ever
     * stores a CameraParams.
     */
    private CameraParameters cameraConfig;
    /**
     * Non-null only while the fragment's own permission dialog is up; its dismiss listener clears
     * it, and showPermissionDialog uses it to avoid showing a second dialog.
     */
    private PermissionDialog permissionDialog;

    /**
     * While the flag is true, handlePermissionFailure skips requesting the camera permission.
     */
    public void setIsShowUpgradeFragment(boolean isShowUpgradeFragment) {
        this.isShowUpgradeFragment = isShowUpgradeFragment;
        Logger.d(TAG, "setIsShowUpgradeFragment = " + isShowUpgradeFragment);
    }

    /**
     * Last container size seen by globalLayoutListener; both start at 0, so the first layout with
     * a real size always counts as a change.
     */
    int lastWidth, lastHeight;
    CameraFragmentCallback callback;
    protected DirectionDetector directionDetector;
    /**
     * Volatile because it is read from camera and GL callbacks and cleared on the main thread by
     * releaseCameraView; null means no preview view exists, and most camera calls check for that
     * or pass it to CameraViewHelper as is.
     */
    protected volatile FuCameraHost fuCameraView;
    protected ViewGroup rootView;
    /**
     * onPause cancels it and drops the reference.
     */
    TickTimer cameraTimer;
    protected RelativeLayout gpuContainer;
    protected GestureBgLayout gestureLayout;

    protected boolean isStarted = false;
    protected boolean isShowUpgradeFragment = false;

    /**
     * Set by pauseCameraCore on mixed devices, where rendering keeps running instead of pausing;
     * resumeCameraCore consumes it and stops rendering instead of calling resume.
     */
    private volatile boolean pendingResume = false;

    private CuteCameraFragment.SurfaceRefreshListener surfaceRefreshListener = null;

    /**
     * Added to the EventTracker in onCreate and removed in onDestroy, so it receives events for
     * the whole fragment lifetime.
     */
    private final CameraFrameEventHandler cameraStateListener = new CameraFrameEventHandler();

    /**
     * Last value given to setExposure; onSizeChanged reapplies it when an effect of model type 0
     * reports a change.
     */
    float exposure = 0f;
    /**
     * Request code that onFragmentResult matches before it handles a permission result.
     */
    protected final int cameraPermissionRequestCode = 291;
    /**
     * Gates the permission prompt after a failed open: requestCameraPermission and a non-OK result
     * clear it, and allowPermissionPrompt sets it again when the app goes to the background while
     * the camera is not open.
     */
    private boolean permissionAllowed = true;
    protected
    GPUImageFilterGroupBase filterGroup = new GPUImageFilterGroup();
    /**
     * Set by setFilterEnabled; onFragmentVisible sets it false and onFragmentInvisible sets it
     * true.
     */
    boolean isEffectVisible = false;
    boolean isBeautyEnabled = true;
    boolean faceDetectFlag = false;
    /**
     * Set by setStickerEnabled, with the same visible and invisible pattern as isEffectVisible.
     */
    boolean isEffectActive = false;
    protected boolean isFocusLocked = false;
    protected int cameraState = 0;
    public boolean isEffectEnabled = false;
    public boolean isTouchFocusEnabled = true;
    public boolean isAutoMeteringEnabled = true;
    protected boolean isPermissionDialogShowing = false;
    /**
     * Starts true, so handlePermissionFailure does nothing until an open has failed; the open
     * callbacks set it false on error and true on success.
     */
    protected boolean isCameraOpened = true;
    /**
     * When false, ResumeCameraListener ignores resume events.
     */
    protected boolean isResumeEnabled = true;
    /**
     * Set true only by deviceIdReadyListener on the main thread and cleared by clearCameraReady on
     * every release; isPreviewReady reports it.
     */
    private boolean isCameraReady = false;

    /**
     * Registered only between onResume and onPause. It releases the camera but keeps the view,
     * recomputes the photo flags and the high-quality switch from the current settings, then
     * restarts the camera.
     */
    private EventListener previewSizeChangeListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            pauseCameraPreview();
            if (cameraConfig != null) {
                ((CameraParams) cameraConfig).setPhotoFlags(shouldEnableFeature(CompatConfig.cameraInfo.captureType), shouldForceFrontCamera());
                // Unlike createCameraConfig, this also turns on high quality when
                // shouldForceFrontCamera is true.
                RenderCapability.highQualityEnabled = shouldEnableFeature(CompatConfig.cameraInfo.captureType) || shouldForceFrontCamera();
            }
            startCameraIfNeeded();
            return false;
        }
    };

    /**
     * Opens the camera on the thread that runs it, which is the caller of onRelease. If the camera
     * is already open it returns at once, so repeated calls don't reopen it.
     */
    Runnable openCameraTask = new Runnable() {

        @Override
        public void run() {
            if (CameraViewHelper.Companion.isCameraOpened(fuCameraView)) {
                return;
            }

            LaunchTimeLog.logBegin("Cute Camera open");

            onCameraOpening();
            TimeMonitor.cameraInitBegin = System.currentTimeMillis();
            // The direction detector is created and started once, on the first run, and kept for
            // later runs.
            if (directionDetector == null) {
                directionDetector = DirectionDetectorHolder.getDirectionDetector(AppCore.getInstance().getContext());
                directionDetector.start();
            }
            Logger.i(TAG, "init camera");
            final CameraScreenSize screenSize = getPreviewScreenSize();
            final Point point = new Point(screenSize.getWidth(), screenSize.getHeight());

            // The screen size's rotation is what createCameraConfig receives as its rotation
            // argument.
            int width = screenSize.getRotation();
            // This check comes after onCameraOpening and the detector start but before
            // initFuCameraView, which needs the activity to construct the preview view.
            if (getActivity() == null) {
                Logger.e(TAG, "init runnable fragment getactivity null");
                return;
            }

            CameraViewHelper.Companion.postCameraEvent();
            initFuCameraView(point);
            CameraParameters cameraParams = createCameraConfig(isFrontCamera, point, width);
            CameraViewHelper.Companion.applyParameters(fuCameraView, cameraParams, new CameraController.OpenCallback() {

                @Override
                public void onOpened(CameraSettings settings) {
                    // The open result can arrive after the fragment has left its activity, in
                    // which case it is ignored.
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    // TimeMonitor.cameraInit uses 0 to mean unset, so only the first successful
                    // open in the process is stamped.
                    if (TimeMonitor.cameraInit == 0) {
                        TimeMonitor.cameraInit = System.currentTimeMillis();
                    }

                    LaunchTimeLog.logBegin("Cute Camera open");
                    // Records the facing that the opened camera reports rather than the one
                    // requested.
                    isFrontCamera = settings.frontFacing;
                    FpsReporter.getInstance().setFrontCamera(settings.frontFacing);
                    isCameraOpened = true;
                    Logger.i(TAG, "initCamera succeed");
                    reportLaunchCamera("success");

                    if (TimeMonitor.cameraInit == 0) {
                        TimeMonitor.cameraInit = System.currentTimeMillis();
                    }
                    CameraViewHelper.Companion.startCamera(fuCameraView);
                    // Posted to the main looper and checked again with isAdded, because the
                    // fragment may be removed before the runnable runs.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!CuteCameraFragment.this.isAdded()) {
                                return;
                            }

                            onCameraOpened();
                            if (callback != null) {
                                callback.onCameraOpened();
                            }
                        }
                    });
                    // Exposure and mirroring are applied on the callback's own thread; mirroring
                    // follows the reported facing.
                    effectManager.applyExposure();
                    effectManager.setMirrored(settings.frontFacing);
                }

                @Override
                public void onError() {
                    if (isDetached() || getActivity() == null) {
                        return;
                    }
                    // On failure the open is reported, isCameraOpened is cleared, and the
                    // permission handling and failure hook then run on the main thread.
                    reportLaunchCamera("failed");
                    isCameraOpened = false;
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // permissionAllowed keeps repeated open failures from prompting again
                            // until allowPermissionPrompt sets it back to true.
                            if (permissionAllowed) {
                                handlePermissionFailure();
                            }
                            Logger.e(TAG, "initCamera failed");
                            onCameraOpenFailed();
                        }
                    });
                }
            });
            // Closes the timing span once the open request has been issued; the callbacks above
            // report their outcome on their own.
            LaunchTimeLog.logEnd("Cute Camera open");
        }
    };

    /**
     * Static with a WeakReference, so the EventBus registration made in onCreate does not keep a
     * destroyed fragment alive; it is unregistered in onDestroy.
     */
    private static class ResumeCameraListener extends EventListener {
        private WeakReference<CuteCameraFragment> fragmentRef;

        public ResumeCameraListener(final CuteCameraFragment fragment) {
            fragmentRef = new WeakReference<CuteCameraFragment>(fragment);
        }

        @Override
        public boolean onEvent(EventData eventData) {
            final CuteCameraFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isResumeEnabled) {
                return false;
            }

            // The camera core is resumed first; when the event's restart flag is set, drawing is
            // then blocked on the GL thread until onFragmentVisible unblocks it.
            fragment.resumeCameraCore();
            if (eventData instanceof ReqResumeCameraEvent) {

                ReqResumeCameraEvent event = (ReqResumeCameraEvent) eventData;
                final boolean pauseAudio = event.restart;
                Logger.i(TAG, "RequestResumeCameraListener call, pauseAudio: " + pauseAudio);
                if (pauseAudio) {
                    CameraViewHelper.Companion.runOnGlThread(fragment.fuCameraView, new Runnable() {

                        @Override
                        public void run() {
                            GPUImageFilterGroupBase filterGroup = fragment.filterGroup;
                            if (filterGroup != null) {
                                filterGroup.blockDraw();
                            }
                        }
                    });
                }
            }
            return false;
        }
    }

    /**
     * Fully releases the preview view when a reset event arrives; a later open builds a new view
     * because fuCameraView ends up null.
     */
    private static class ResetCameraListener extends EventListener {

        private WeakReference<CuteCameraFragment> fragmentRef = null;

        public ResetCameraListener(CuteCameraFragment fragment) {
            fragmentRef = new WeakReference<CuteCameraFragment>(fragment);
        }

        @Override
        public boolean onEvent(EventData eventData) {
            final CuteCameraFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }

            Runnable release = new Runnable() {

                @Override
                public void run() {
                    Logger.i(TAG, "RequestResetCameraAllListener release start, fragment: " + fragment);

                    if (fragment.fuCameraView != null) {
                        fragment.releaseCameraView(true);
                        fragment.fuCameraView = null;

                        Logger.i(TAG, "RequestResetCameraAllListener release end");
                    }
                }
            };

            // releaseCameraView touches views, so a call from another thread is posted to the main
            // handler and a call on the main thread runs directly.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                fragment.mainHandler.post(release);
            } else {
                release.run();
            }
            return false;
        }
    }

    CuteCameraFragment.ResetCameraListener resetCameraListener = null;
    CuteCameraFragment.ResumeCameraListener resumeCameraListener = null;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_cute_camera_fragment;
    }

    /**
     * Bridges the gesture layout to the fragment hooks; forbidAllAction detaches it and
     * recoverAllAction attaches it again.
     */
    GestureBgLayout.GestureListener gestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(MotionEvent event) {
            Logger.e(TAG, "onSingleTap");

            return CuteCameraFragment.this.onSingleTapEvent(event);
        }

        @Override
        public void onGestureTap() {
            if (callback != null) {
                callback.onGestureTap();
            }

            // The external callback hears about the tap before the subclass hook runs.
            onGestureTapEnd();
        }

        @Override
        public void onScale(float scale) {
            // Routed to the applyZoomScale hook, which is empty here, and not to the fragment's
            // own onScale zoom method.
            applyZoomScale(scale);
        }

        @Override
        public void onGestureStart() {
            CuteCameraFragment.this.onGestureStart();
        }

        @Override
        public void onGestureScroll() {
            CuteCameraFragment.this.onGestureScroll();
        }

        @Override
        public void onGestureActionUp() {
            Logger.e(TAG, "onActionUp");

            CuteCameraFragment.this.onGestureActionUp();
        }

        @Override
        public void onGestureLongPress() {
            CuteCameraFragment.this.onGestureLongPress();
        }

        @Override
        public void onGestureDoubleTap() {
            CuteCameraFragment.this.onGestureDoubleTap();
        }
    };

    /**
     * Each detection callback is posted to the main looper, so the hooks and the external callback
     * always run on the main thread, whatever thread reports the faces.
     */
    public CameraPipeline.FaceDetectListener faceDetectListener = new CameraPipeline.FaceDetectListener() {
        @Override
        public void onFacesDetected(final Rect rect, final PointF[] pointFS) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFaceDetectRefresh();
                    handleFaces(rect, pointFS);

                    if (callback != null) {
                        callback.onFaceDetectRefresh();
                    }
                }
            });
        }

        void handleFaces(Rect rect, PointF[] pointFS) {
            return;
        }

        void refreshFaceDetectFlag() {
            if(isBeautyEnabled) {
                boolean faceDetectFlag = CuteCameraFragment.this.faceDetectFlag;
            }
        }

        // On face start, the current isBeautyEnabled value is passed to the subclass hook and the
        // external callback on the main thread.
        @Override
        public void onFaceStart() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBeautyEnabledChanged(isBeautyEnabled);
                    refreshFaceDetectFlag();

                    if (callback != null) {
                        callback.setBeautyEnabled(isBeautyEnabled);
                    }
                }
            });
        }
    };

    /**
     * Reacts only when the container size really changes. It then calls the size hook and gives
     * captureAnimView the container's height and top margin so the capture animation covers the
     * preview; both casts assume RelativeLayout parents.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int width = gpuContainer.getWidth();
            int height = gpuContainer.getHeight();
            if (width != lastWidth || height != lastHeight) {
                CuteCameraFragment.this.lastWidth = width;
                CuteCameraFragment.this.lastHeight = height;

                onPreviewSizeChanged();

                RelativeLayout.LayoutParams paramParent = (RelativeLayout.LayoutParams) gpuContainer.getLayoutParams();
                RelativeLayout.LayoutParams paramChild = (RelativeLayout.LayoutParams) captureAnimView.getLayoutParams();
                paramChild.height = height;
                paramChild.topMargin = paramParent.topMargin;
                captureAnimView.setLayoutParams(paramChild);
            }
        }
    };

    /**
     * Source screen reported together with the camera launch status.
     */
    private String enterFrom = "";

    /**
     * An empty value, which is the default, turns off launch reporting.
     */
    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    /**
     * Sends "success" or "failed" from the open callbacks together with the source screen, and
     * only when a source screen has been set.
     */
    private void reportLaunchCamera(String status) {
        if (!TextUtils.isEmpty(enterFrom)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("enter_from", enterFrom);
            map.put("status", status);
            StatsReporter.reportRealtime("launch_camera", (Map) map, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
    }

    /**
     * Registers the reset, resume and surface refresh listeners and the frame tracker for the
     * whole fragment lifetime; onDestroy removes each of them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventTracker.getInstance().addListener(cameraStateListener);
        resetCameraListener = new CuteCameraFragment.ResetCameraListener(this);
        EventBus.getInstance().register("ReqResetCameraAllEvent", resetCameraListener);
        resumeCameraListener = new CuteCameraFragment.ResumeCameraListener(this);
        EventBus.getInstance().register("ReqResumeCameraEvent", resumeCameraListener);
        surfaceRefreshListener = new CuteCameraFragment.SurfaceRefreshListener(this);
        EventBus.getInstance().register("ReFreshSurfaceEvent", surfaceRefreshListener);

        boolean hideEffect = AppCore.getInstance().getConfigStoreImpl().getInt("sys.disable.delete.makeup", 0) == 1;

        boolean switchState = AppCore.getInstance().getConfigStoreImpl().getInt("sys.delete.makeup.flag", 1) == 1;

        // With the defaults, the disable value 0 gives hideEffect false and the switch value 1
        // gives switchState true, so male makeup is turned off; it is turned on if the first value
        // is 1 or the second is anything other than 1.
        if (!hideEffect && switchState) {
            EffectEngineController.setMaleMakeupEnabled(false);
        } else {
            EffectEngineController.setMaleMakeupEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // A camera event is posted only while a preview view still exists, before the listeners
        // are removed and the effect engine is released.
        if (fuCameraView != null) {
            CameraViewHelper.Companion.postCameraEvent();
        }

        super.onDestroy();
        EventBus.getInstance().unregister("ReqResetCameraAllEvent", resetCameraListener);
        EventBus.getInstance().unregister("ReqResumeCameraEvent", resumeCameraListener);
        EventBus.getInstance().unregister("ReFreshSurfaceEvent", surfaceRefreshListener);

        EventTracker.getInstance().removeListener(cameraStateListener);
        effectManager.release();
    }

    /**
     * Subclasses must call through, because this method finds the container, capture view and
     * gesture layout that later code uses without checking for null.
     */
    @Override
    @CallSuper
    protected void initView(View view, Bundle savedInstanceState) {
        // The device info check runs here only when a device id is known; appStateListener also
        // runs it on every DeviceUpdateEvent.
        if (!TextUtils.isEmpty(AppCore.getInstance().getDeviceId())) {
            UpdateDeviceInfoManager.checkUpdate();
        }
        DeviceCameraInfo.init();

        rootView = (ViewGroup) view;
        gpuContainer = rootView.findViewById(R.id.rl_activity_gpuimage_container);
        gpuContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        captureAnimView = rootView.findViewById(R.id.photo_capture_anim_view);

        gestureLayout = rootView.findViewById(R.id.rl_empty_background);
        if (gestureLayout != null) {
            gestureLayout.setGestureLsn(gestureListener);
        }
        // These three registrations are undone in onDestroyView.
        ForegroundTracker.getInstance().addListener(deviceStateListener);

        EventBus.getInstance().register(NotifyMessageEvent.ID, deviceIdReadyListener);
        EventBus.getInstance().register(DeviceUpdateEvent.ID, appStateListener);
    }

    /**
     * Entering the foreground calls the onNetworkLost hook, and entering the background makes a
     * permission prompt possible again.
     */
    ForegroundTracker.ForegroundListener deviceStateListener = new ForegroundTracker.ForegroundListener() {
        @Override
        public void onEnterForeground() {
            onNetworkLost();
        }

        @Override
        public void onEnterBackground() {
            allowPermissionPrompt();
        }
    };

    /**
     * On a NotifyMessageEvent it marks the preview ready and calls onCameraResumed, both on the
     * main thread.
     */
    EventListener deviceIdReadyListener = new EventListener() {

        @Override
        public boolean onEvent(EventData eventData) {
            CuteCameraFragment.this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CuteCameraFragment.this.isCameraReady = true;
                    CuteCameraFragment.this.onCameraResumed();
                }
            });

            return false;
        }
    };


    private EventListener appStateListener = new EventListener() {

        @Override
        public boolean onEvent(EventData eventData) {
            UpdateDeviceInfoManager.checkUpdate();
            return false;
        }
    };

    /**
     * Forwards each detector index flag to the onDetect hook.
     */
    DetectorApi.IndexListener detectListener = new DetectorApi.IndexListener() {
        @Override
        public void onIndex(int flag) {
            CuteCameraFragment.this.onDetect(flag);
        }
    };

    /**
     * For each enabled status it collects non-empty detect flags, each followed by "|", and always
     * adds "face_240_detect". For example, flags "a" and "b" give "a|b|face_240_detect", and no
     * flags give "face_240_detect" alone. Enabled statuses with a non-zero effect id also get
     * their stored strengths reapplied through onSizeChanged.
     */
    private EffectStatusListener effectStatusListener = new EffectStatusListener() {
        @Override
        public void onEffectStatusChanged(List<EffectStatus> list) {
            StringBuilder builder = new StringBuilder();
            for (EffectStatus status : list) {
                if (!status.isDisable() && !StringUtils.isEmpty(status.getDetectFlags())) {
                    builder.append(status.getDetectFlags());
                    builder.append("|");
                }
                if (!status.isDisable() && status.getEffectID() != 0) {
                    onSizeChanged(status.getType(), status.getEffectID());
                }
            }
            if (fuCameraView != null && fuCameraView.getFuCameraCore() != null) {
                fuCameraView.getFuCameraCore().setDetectFlags(builder.toString() + "face_240_detect");
            }
        }
    };


    @Override
    public void onDestroyView() {
        // Removes what initView added: the layout listener, the two EventBus listeners and the
        // foreground listener.
        gpuContainer.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        EventBus.getInstance().unregister(NotifyMessageEvent.ID, deviceIdReadyListener);
        EventBus.getInstance().unregister(DeviceUpdateEvent.ID, appStateListener);
        super.onDestroyView();

        ForegroundTracker.getInstance().removeListener(deviceStateListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // By default the preview is released while the view stays in its container; subclasses
        // that return false keep the camera running.
        if (shouldPauseCameraPreview()) {
            pauseCameraPreview();
        } else {
            stopDirectionDetector();
        }

        if (cameraTimer != null) {
            cameraTimer.cancel();
            cameraTimer = null;
        }
        // Pairs with the registration in onResume, so preview size changes are handled only while
        // the fragment is resumed.
        EventBus.getInstance().unregister("CamerPreviewSizeChange", previewSizeChangeListener);
        effectManager.pause();
    }

    private void stopDirectionDetector() {
        if (directionDetector != null) {
            // the direction detector keeps running
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getInstance().register("CamerPreviewSizeChange", previewSizeChangeListener);
        effectManager.resume();
    }

    /**
     * Does nothing without a preview view or when the requested facing is already active.
     */
    @Override
    public void switchCamera(boolean isFront) {
        if (fuCameraView == null) {
            Logger.e(TAG, "switch camera on mGpuImageView is null");
            return;
        }
        if (isFront == isFrontCamera) {
            Logger.i(TAG, "is same camera, ignore it");
            return;
        }
        CameraViewHelper.Companion.setPreviewEnabled(fuCameraView, true);
        CameraScreenSize screenSize = getPreviewScreenSize();
        Point point = new Point(screenSize.getWidth(), screenSize.getHeight());
        int rotation = screenSize.getRotation();
        // The flag is flipped before the request is made, and onOpened then overwrites it with the
        // facing the camera reports.
        isFrontCamera ^= true;
        CameraParameters cameraParams = createCameraConfig(isFrontCamera, point, rotation);
        CameraViewHelper.Companion.applyParameters(fuCameraView, cameraParams, new CameraController.OpenCallback() {
            @Override
            public void onOpened(CameraSettings settings) {
                isFrontCamera = settings.frontFacing;
                effectManager.setMirrored(settings.frontFacing);
                FpsReporter.getInstance().setFrontCamera(settings.frontFacing);
                CameraViewHelper.Companion.startCamera(fuCameraView);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCameraSwitched();
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Sets the enable state of the filter the group holds at index 10, if there is one, to match
     * isEffectEnabled.
     */
    private void applyEffectEnabled(MultiGroupFilter filter) {
        GPUImageFilter effectFilter = filter.getFilter(10);
        if (effectFilter != null) {
            effectFilter.setEnable(isEffectEnabled);
        }
    }

    /**
     * Detaches the gesture listener only when a preview view and gesture layout exist and the
     * intro-store value 20092 is not 1.
     */
    @CallSuper
    protected void forbidAllAction() {
        Logger.e(TAG, "forbidAllAction");
        if (fuCameraView != null && gestureLayout != null
                && AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20092, 0) != 1) {
            gestureLayout.setGestureLsn(null);
        }
    }

    /**
     * Reattaches the gesture listener once both the preview view and the gesture layout exist.
     */
    @CallSuper
    protected void recoverAllAction() {
        Logger.e(TAG, "recoverAllAction mFuCameraView: " + fuCameraView + "  mRlEmptyBg: " + gestureLayout);
        if (fuCameraView != null && gestureLayout != null) {
            gestureLayout.setGestureLsn(gestureListener);
        }
    }

    /**
     * True once a preview view exists and its camera core has been created.
     */
    boolean isCameraCoreReady() {
        return fuCameraView != null && fuCameraView.getFuCameraCore() != null;
    }

    /**
     * Releases the camera but keeps the preview view, so a later startCameraIfNeeded can reuse it.
     */
    private void pauseCameraPreview() {
        releaseCameraView(false);
    }

    /**
     * Releases the camera; when {@code releaseCameraView} is true the preview view
     * is removed from its container as well.
     *
     * @param releaseCameraView whether the preview view is released too
     */
    protected void releaseCameraView(boolean releaseCameraView) {
        // The hook runs before any view change, so subclasses still see the current preview view.
        beforeCameraRelease();
        if (directionDetector != null) {
            // the direction detector keeps running
        }

        // The full path removes the view and clears fuCameraView, so the next openCameraTask
        // builds a new one. The other path leaves the view in place and calls setPreviewEnabled
        // with true. Both paths clear the ready flag.
        if (releaseCameraView) {
            CameraViewHelper.Companion.setPreviewEnabled(fuCameraView, false);
            gpuContainer.removeView((View) fuCameraView);
            fuCameraView = null;
        } else {
            CameraViewHelper.Companion.setPreviewEnabled(fuCameraView, true);
        }

        clearCameraReady();
    }

    /**
     * Without a controller nothing happens. On mixed devices it only marks the resume as pending
     * and starts rendering; on other devices it pauses and then stops the controller.
     */
    protected void pauseCameraCore() {
        CameraController controller = CameraViewHelper.Companion.getCamera(fuCameraView);
        if (null == controller) {
            return;
        }
        if (DeviceModelChecker.isMixDevice()) {
            pendingResume = true;
            controller.startRendering();
            return;
        }

        controller.pause();
        controller.stop();
    }

    /**
     * Pairs with pauseCameraCore: a pending mixed-device pause is undone by stopping rendering and
     * clearing the flag, and otherwise the controller is resumed.
     */
    protected void resumeCameraCore() {
        CameraController controller = CameraViewHelper.Companion.getCamera(fuCameraView);
        if (null == controller) {
            return;
        }
        if (pendingResume) {
            pendingResume = false;
            controller.stopRendering();
            return;
        }
        controller.resume();
    }

    /**
     * Subclasses that track their own readiness must call through, so isPreviewReady stays false
     * after each release.
     */
    @CallSuper
    protected void clearCameraReady() {
        isCameraReady = false;
    }

    /**
     * Makes any existing view visible and then runs the open task on the calling thread.
     */
    @Override
    public void onRelease() {
        if (fuCameraView != null) {
            ((View) fuCameraView).setVisibility(View.VISIBLE);
        }
        openCameraTask.run();
    }

    @Override
    public void setCallback(CameraFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies the zoom straight to the camera, unlike the gesture layout's scale path.
     */
    @Override
    public void onScale(float scale) {
        CameraViewHelper.Companion.setZoom(fuCameraView, scale);
    }

    /**
     * Sets metering from raw screen coordinates scaled against the container size, only while
     * touch focus is allowed.
     */
    @Override
    public void onTouchDown(MotionEvent event) {
        if (isTouchFocusAllowed()) {
            Point point = new Point((int) event.getRawX(), (int) event.getRawY());
            CameraViewHelper.Companion.setMeteringArea(fuCameraView, point, gpuContainer.getWidth(), gpuContainer.getHeight());
        }
    }

    /**
     * Sets the focus area and reports the event only when auto metering is allowed, which requires
     * camera settings that report metering support.
     */
    @Override
    public void onTouchUp(MotionEvent event) {
        if (isAutoMeteringAllowed()) {
            CameraViewHelper.Companion.setFocusArea(fuCameraView, new Point((int) event.getRawX(), (int) event.getRawY()),
                    gpuContainer.getWidth(), gpuContainer.getHeight());
            StatsReporter.reportEvent("touch_auto_metring");
        }
    }

    @Override
    public void setFlashEnabled(boolean enable) {
        // Flash is driven as a continuous torch.
        CameraViewHelper.Companion.setTorch(fuCameraView, enable);
    }

    @Override
    public void setFocusEnabled(boolean enable) {
        CameraViewHelper.Companion.setFlash(fuCameraView, enable);
    }

    @Override
    public void setExposureEnabled(boolean enable) {
        CameraViewHelper.Companion.setMirror(fuCameraView, enable);
    }
    /**
     * Effects of types 3, 15 and 5, and effects with id 0, are left alone. Every other effect is
     * set to the opposite of the argument, so passing true disables them and passing false enables
     * them.
     */
    @Override
    public void setBeautyEnabled(boolean enable) {
        for (EffectStatus status : effectManager.getEffectStatusList()) {
            int type = status.getType();
            int effectID = status.getEffectID();
            if((type == 3 || type == 15 || type==5)|| effectID==0) {// beauty, style and filter effects stay untouched
            } else {
                effectManager.setEffectEnabled(status.getPath(), !enable);
            }
        }
    }

    @Override
    public void setStickerEnabled(boolean enable) {
        isEffectActive = enable;
    }

    @Override
    public void setFilterEnabled(boolean enable) {
        isEffectVisible = enable;
    }

    protected void setFaceDetectFlag(boolean faceDetectFlag) {
        this.faceDetectFlag = faceDetectFlag;
    }

    /**
     * Sets the sticker and filter flags, then unblocks drawing on the GL thread. The camera is
     * started only when the app is in the foreground, and a pending mixed-device pause is resumed
     * after that.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        setStickerEnabled(false);
        setFilterEnabled(false);

        CameraViewHelper.Companion.runOnGlThread(fuCameraView, new Runnable() {
            @Override
            public void run() {
                if (CuteCameraFragment.this.filterGroup != null) {
                    filterGroup.unblockDraw();
                }
            }
        });

        if (!AppCore.getInstance().isForeground()) {
            return;
        }

        startCameraIfNeeded();
        if (DeviceModelChecker.isMixDevice() && pendingResume) {
            resumeCameraCore();
        }
    }

    /**
     * A start failure posts a camera event and reopens through onRelease; with no view, onRelease
     * builds one from scratch.
     */
    protected void startCameraIfNeeded() {
        if (fuCameraView != null) {
            if (!CameraViewHelper.Companion.startCamera(fuCameraView)) {
                Logger.i(TAG, "initCamera by start failed~~");
                CameraViewHelper.Companion.postCameraEvent();
                onRelease();
            }
        } else {
            Logger.i(TAG, "initCamera by no fucamera view~~");
            onRelease();
        }
    }

    /**
     * Blocks drawing on the GL thread, sets the sticker and filter flags, and reports the launch
     * timing map if TimeMonitor has one.
     */
    @Override
    protected void onFragmentInvisible(FragmentHost fragmentHost) {
        super.onFragmentInvisible(fragmentHost);

        CameraViewHelper.Companion.runOnGlThread(fuCameraView, new Runnable() {
            @Override
            public void run() {
                if (filterGroup != null) {
                    filterGroup.blockDraw();
                }
            }
        });

        setStickerEnabled(true);
        setFilterEnabled(true);
        HashMap<String, Object> map = TimeMonitor.getReportMap();
        if (map != null) {
            StatsReporter.reportRealtime("launch_app_time", (Map) map, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
    }

    /**
     * Read from the intro store at construction time; the stored value 1, which is also the
     * default, means the front camera.
     */
    private boolean isFrontCamera = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20001, 1) == 1;

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Field initializers run in textual order, so this must stay above frameRenderer and
     * cameraCallback, which receive it in their constructors.
     */
    protected EffectEngineController effectManager = new EffectEngineController(AppCore.getInstance().getContext());

    protected boolean isFrontCameraOn() {
        return isFrontCamera;
    }

    /**
     * The renderer and the GL callback share the one effect engine, so effect parameters set
     * anywhere reach both.
     */
    private FrameRenderer frameRenderer = new FrameRenderer(effectManager);

    private GlRenderer cameraCallback = new GlRenderer(effectManager);

    {
        effectManager.setEffectHandler(frameRenderer);
        effectManager.setStatusListener(effectStatusListener);
    }

    /**
     * Runs only while no view exists. It sets the preview size, face processor and render
     * callback, calls the size hook, then replaces all container children with the view at index 0
     * with MATCH_PARENT size.
     */
    protected void initFuCameraView(Point point) {
        if (fuCameraView == null) {
            fuCameraView = new CameraPreviewView(getActivity());
            fuCameraView.getFuCameraCore().setPreviewSize(point.x, point.y);
            fuCameraView.getFuCameraCore().setFaceProcessor(new RenderCapability());
            fuCameraView.getFuCameraCore().setRenderCallback(cameraCallback);
            onPreviewSizeChanged();

            fuCameraView.setFaceDetectListener(faceDetectListener);

            gpuContainer.removeAllViews();
            gpuContainer.addView((View) fuCameraView, 0, new RelativeLayout.LayoutParams(-1, -1));

            fuCameraView.setFrameRender(frameRenderer);
        }

    }

    /**
     * Subclasses can override this to block touch metering in some states.
     */
    protected boolean isTouchFocusAllowed() {
        return isTouchFocusEnabled;
    }

    /**
     * Metering is allowed only when it is enabled, the camera reports settings, and those settings
     * say metering is supported.
     */
    protected boolean isAutoMeteringAllowed() {
        // Returns false when metering is disabled, when the camera reports no settings, or when
        // the settings say metering is unsupported.
        if (isAutoMeteringEnabled) {
            CameraSettings settings = CameraViewHelper.Companion.getCameraState(fuCameraView);
            if (settings != null) {
                return settings.meteringSupported;
            }
        }
        return false;
    }

    /**
     * Returns early when the permission is already granted, leaving permissionAllowed unchanged.
     * Otherwise it clears permissionAllowed, asks the system, and shows the fragment's own dialog
     * only after a permanent denial.
     */
    private void requestCameraPermission() {
        boolean allowed = PermissionUtils.hasPermissions(AppCore.getInstance().getContext(),
                new String[]{"android.permission.CAMERA"});

        if (allowed) {
            Logger.i(TAG, "requestCameraPermission: already got camera permission");
            return;
        }

        permissionAllowed = false;

        final Activity activity = getActivity();
        if (activity != null) {
            final Map<String, String> permissionParams = new HashMap<String, String>();

            permissionParams.put("permission", "camera");
            PermissionUtils.requestPermissions(getActivity(),
                    new String[]{"android.permission.CAMERA"},
                    new ActionCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            if (!success) {
                                if (PermissionUtils.isPermissionPermanentlyDenied(activity, "android.permission.CAMERA")) {
                                    showPermissionDialog(getActivity().getResources().
                                            getString(R.string.str_camera_permission_closed), "camera");
                                }
                                StatsReporter.report("click_reject_sys_popup", permissionParams,
                                        new ReportChannel[]{ReportChannel.TOUTIAO});
                            } else {
                                StatsReporter.report("click_allow_sys_popup", permissionParams,
                                        new ReportChannel[]{ReportChannel.TOUTIAO});
                            }
                        }

                        // A cancelled request is asked again with the same callback.
                        @Override
                        public void onCancel() {
                            PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, this);
                        }
                    });
            // Reported as soon as the system request has been issued, before its result arrives.
            StatsReporter.report("show_target_sys_popup", permissionParams, new ReportChannel[]{ReportChannel.TOUTIAO});
        }
    }

    protected boolean isPermissionDialogShown() {
        return permissionDialog != null;
    }

    /**
     * At most one dialog is shown at a time. The back key is consumed and outside touches are
     * ignored, so the dialog closes through its confirm button, which opens the app settings and
     * stores the value 1 under config key 63 first.
     */
    protected void showPermissionDialog(String content, final String permission) {
        if (permissionDialog != null) {
            return;
        }

        permissionDialog = new PermissionDialog(getContext());
        permissionDialog.setOnConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettingsHelper.openAppSettings(getActivity());
                AppCore.getInstance().getConfigStore().setInt(63, 1);
                permissionDialog.dismiss();
            }
        });
        permissionDialog.setTitleText(content);
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Clearing both fields on dismiss lets a later call show the dialog again.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPermissionDialogShowing = false;
                permissionDialog = null;
            }
        });
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setConfirmText(getString(R.string.str_open_mic_perm));
        permissionDialog.show();
        isPermissionDialogShowing = true;

        final Map<String, String> permissionParams = new HashMap<String, String>();
        permissionParams.put("permission", permission);
        StatsReporter.report("show_target_own_popup", permissionParams, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * Only the camera request code is handled. OK opens the settings and stores 1; any other
     * result clears permissionAllowed and stores 0; both clear the dialog flag.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle extras) {
        super.onFragmentResult(requestCode, resultCode, data, extras);
        if (cameraPermissionRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                AppSettingsHelper.openAppSettings(getActivity());
                AppCore.getInstance().getConfigStore().setInt(63, 1);
                final Map<String, String> permissionParams = new HashMap<String, String>();
                permissionParams.put("permission", "camera");
                StatsReporter.report("click_allow_own_popup", permissionParams, new ReportChannel[]{ReportChannel.TOUTIAO});
            } else {
                permissionAllowed = false;
                AppCore.getInstance().getConfigStore().setInt(63, 0);
            }

            isPermissionDialogShowing = false;
        }
    }

    /**
     * Full-screen and wide-screen sizes are swapped for their HD versions, and any other size
     * passes through unchanged.
     */
    @NonNull
    private CameraParameters createCameraConfig(boolean isFront, Point point, int rotation) {
        if (point.x == CameraScreenSize.FullScreen.getWidth() && point.y == CameraScreenSize.FullScreen.getHeight()) {
            point = new Point(CameraScreenSize.HD_FullScreen.getWidth(), CameraScreenSize.HD_FullScreen.getHeight());
        } else if (point.x == CameraScreenSize.WideScreen.getWidth() && point.y == CameraScreenSize.WideScreen.getHeight()) {
            point = new Point(CameraScreenSize.HD_WideScreen.getWidth(), CameraScreenSize.HD_WideScreen.getHeight());
        }

        // Besides giving the flag to the parameters, this chained assignment also sets the global
        // high-quality switch.
        boolean isBW = RenderCapability.highQualityEnabled = shouldEnableFeature(CompatConfig.cameraInfo.captureType);
        cameraConfig = new CameraParams(isFront, point.x, point.y, rotation, isBW, shouldForceFrontCamera());

        return cameraConfig;
    }


    /**
     * Override point for the camera size, which is HD full screen when the device config enables
     * HD.
     */
    protected CameraScreenSize getCameraScreenSize() {
        return isHdScreenEnabled() ? CameraScreenSize.HD_FullScreen : CameraScreenSize.FullScreen;
    }

    /**
     * A null result from an overriding getCameraScreenSize falls back to the same
     * HD-or-full-screen choice, so callers always get a size.
     */
    @NonNull
    protected CameraScreenSize getPreviewScreenSize() {
        CameraScreenSize screenSize = getCameraScreenSize();
        if (screenSize == null) {
            screenSize = isHdScreenEnabled() ? CameraScreenSize.HD_FullScreen : CameraScreenSize.FullScreen;
        }
        return screenSize;
    }

    public static boolean isHdScreenEnabled() {
        return CompatConfig.cameraInfo.hdEnabled;
    }

    /**
     * Integer.MAX_VALUE marks an unset intro-store value. Unset, only typeId 2 enables the
     * feature; once set, the stored value decides, so 1 enables for any typeId and 0 disables even
     * typeId 2.
     */
    public static boolean shouldEnableFeature(int typeId) {
        int defaultValue = 2147483647;
        int state = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20171, defaultValue);
        if (state == defaultValue) {
            return typeId == 2;
        }
        int enable = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20171, 0);
        return enable == 1;
    }

    protected boolean isPreviewReady() {
        return isCameraReady;
    }

    @Override
    public void setGridEnabled(boolean show) {
        if (fuCameraView != null) {
            fuCameraView.getFuCameraCore().setGridEnabled(show);
        }
    }

    /**
     * Returns an empty string when the camera throws while reading the parameter.
     */
    public String getCurrentIso() {
        try {
            return (String) CameraViewHelper.Companion.getParameter(fuCameraView, "cur-iso");
        } catch (RuntimeException e) {
            return "";
        }
    }


    public static boolean isDeviceSupported() {
        return CameraFeatures.isHq2xEnabled();
    }

    /**
     * Pushes the stored strength for a changed effect into the engine. Type -1 is logged and
     * ignored, and types not listed set nothing. For example, type 3 with id 42 reads the strength
     * saved under "42" for type 3 and sets Internal_Beauty to it.
     */
    public void onSizeChanged(int modelType, int detailId) {

        if (modelType == -1) {
            Logger.e(TAG, "EffectInfo can't obtainDetailId!!");
            return;
        }

        // Style effects store two strengths, keyed by the prefix plus the detail id, and both are
        // applied.
        if (modelType == 15) {
            int progress = FilterStrengthManager.getInstance().get("Sytle_Makeup" + detailId, modelType);
            effectManager.setFloatParam("Sytle_Makeup", progress);

            progress = FilterStrengthManager.getInstance().get("Sytle_Filter" + detailId, modelType);
            effectManager.setFloatParam("Sytle_Filter", progress);
        } else if (modelType == 4) {
            applyDeformParams((long) detailId);
        } else if (modelType == 0) {
            setExposure(this.exposure, 0);
        } else {
            String key = null;
            switch (modelType) {
                case 18:
                    key = "Internal_WhiteningFilter";
                    break;
                case 3:
                    key = "Internal_Beauty";
                    break;
                case 13:
                    key = "Internal_Complexion";
                    break;
                case 7:
                    key = "Internal_Blusher";
                    break;
                case 6:
                    key = "Internal_Lips";
                    break;
                case 8:
                    key = "Internal_Brow";
                    break;
                case 5:
                    key = "Internal_Filter";
                    break;
                case 14:
                    key = "Internal_LegDistortion";
                    break;
                case 9:
                    key = "Internal_Features";
                    break;
            }

            if (!StringUtils.isEmpty(key)) {
                int progress = FilterStrengthManager.getInstance().get(detailId + "", modelType);
                effectManager.setFloatParam(key, progress);
            }
        }
    }

    /**
     * Loads the level set for the detail id and pushes all fourteen deform parameters at once.
     */
    private void applyDeformParams(long detailId) {
        FaceAdjustConfigData.FaceAdjustLevels config = FaceAdjustConfigData.loadConfig(detailId);
        effectManager.setFloatParam("Internal_Deform_Eye", config.bigEyeLevel);
        effectManager.setFloatParam("Internal_Deform_Face", config.thinFaceLevel);
        effectManager.setFloatParam("Internal_Deform_Chin", config.jawLevel);
        effectManager.setFloatParam("Internal_Deform_Nose", config.thinNoseLevel);
        effectManager.setFloatParam("Internal_Deform_Forehead", config.foreheadLevel);
        effectManager.setFloatParam("Internal_Deform_CutFace", config.cutFaceLevel);
        effectManager.setFloatParam("Internal_Deform_SmallFace", config.smallFaceLevel);
        effectManager.setFloatParam("Internal_Deform_MovNose", config.longNoseLevel);
        effectManager.setFloatParam("Internal_Deform_ZoomMouth", config.mouthLevel);
        effectManager.setFloatParam("Internal_Deform_CornerEye", config.eyeCornersLevel);
        effectManager.setFloatParam("Internal_Deform_MouthCorner", config.mouthCornersLevel);
        effectManager.setFloatParam("Internal_Deform_Zoom_Cheekbone", config.thinCheekBoneLevel);
        effectManager.setFloatParam("Internal_Deform_Zoom_Jawbone", config.thinMandibleLevel);
        effectManager.setFloatParam("Internal_Deform_MovMouth", config.shrunkLevel);
    }

    /**
     * Sets a single deform parameter; ids 90001 to 90014 each map to one key, and other ids are
     * ignored. For example, id 90004 with level 50 sets Internal_Deform_Eye to 50.
     */
    protected void applyDeformById(int id, int level) {
        String key = null;

        switch (id) {
            case 90001:
                key = "Internal_Deform_Face";
                break;
            case 90002:
                key = "Internal_Deform_CutFace";
                break;
            case 90003:
                key = "Internal_Deform_SmallFace";
                break;
            case 90004:
                key = "Internal_Deform_Eye";
                break;
            case 90005:
                key = "Internal_Deform_Nose";
                break;
            case 90006:
                key = "Internal_Deform_Chin";
                break;
            case 90007:
                key = "Internal_Deform_Forehead";
                break;
            case 90008:
                key = "Internal_Deform_MovNose";
                break;
            case 90009:
                key = "Internal_Deform_ZoomMouth";
                break;
            case 90010:
                key = "Internal_Deform_MouthCorner";
                break;
            case 90011:
                key = "Internal_Deform_CornerEye";
                break;
            case 90012:
                key = "Internal_Deform_Zoom_Cheekbone";
                break;
            case 90013:
                key = "Internal_Deform_Zoom_Jawbone";
                break;
            case 90014:
                key = "Internal_Deform_MovMouth";
                break;
            default:
                break;
        }

        if(!TextUtils.isEmpty(key)) {
            effectManager.setFloatParam(key, level);
        }
    }

    /**
     * The value is stored before it is applied, so onSizeChanged can reapply it for model type 0.
     */
    protected void setExposure(float value, int delayTime) {
        this.exposure = value;
        effectManager.setFloatParam("Internal_Exposure", this.exposure);
    }

    protected void onNetworkLost() {
    }

    /**
     * The default true makes onPause release the preview.
     */
    protected boolean shouldPauseCameraPreview() {
        return true;
    }

    /**
     * When true, this adds a flag to the camera parameters and turns on high quality when the
     * preview size changes.
     */
    protected boolean shouldForceFrontCamera() {
        return false;
    }

    protected void onCameraSwitched() {
    }

    @CallSuper
    protected void onCameraOpening() {
    }

    @CallSuper
    protected void onCameraOpened() {
    }

    protected void onCameraOpenFailed() {
    }

    protected void onCameraResumed() {
    }

    protected void onGestureTapEnd() {
    }

    protected void onGestureStart() {
    }

    protected void onGestureScroll() {
    }

    protected void onGestureActionUp() {
    }

    protected void onGestureLongPress() {
    }

    protected void onGestureDoubleTap() {
    }

    protected void beforeCameraRelease() {
    }

    protected void onFaceDetectRefresh() {
    }

    protected void onPreviewSizeChanged() {
    }

    protected void onBeautyEnabledChanged(boolean enabled) {
    }

    protected void onDetect(int flag) {
    }

    @CallSuper
    protected boolean onSingleTapEvent(MotionEvent event) {
        return false;
    }

    @CallSuper
    protected boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    protected void applyZoomScale(float scale) {
    }

    /**
     * Returns true whenever the camera is not open. The system request is made only when neither
     * the fragment's own dialog nor the upgrade screen is showing.
     */
    protected boolean handlePermissionFailure() {
        if (!isCameraOpened) {
            if (!isPermissionDialogShowing && !isShowUpgradeFragment) {
                requestCameraPermission();
            }
            return true;
        }
        return false;
    }

    /**
     * Only while the camera is not open, a later open failure may prompt again.
     */
    protected void allowPermissionPrompt() {
        if (!isCameraOpened) {
            permissionAllowed = true;
        }
    }

    /**
     * Outer listener told about camera open, gesture taps, face detection refreshes and beauty
     * state, always from the main thread.
     */
    public interface CameraFragmentCallback {
        void onCameraOpened();

        void onGestureTap();

        void onFaceDetectRefresh();

        void setBeautyEnabled(boolean enable);
    }

    /**
     * Weakly held like the other EventBus listeners. On a refresh event it asks the camera core
     * for a new frame when a preview view exists.
     */
    private static class SurfaceRefreshListener extends EventListener {

        private WeakReference<CuteCameraFragment> fragmentRef;

        public SurfaceRefreshListener(CuteCameraFragment fragment) {
            fragmentRef = new WeakReference<CuteCameraFragment>(fragment);
        }

        @Override
        public boolean onEvent(EventData evtData) {
            final CuteCameraFragment fragment = fragmentRef.get();
            if (null == fragment) {
                return false;
            }

            if (null == fragment.fuCameraView) {
                return false;
            }

            fragment.fuCameraView.getFuCameraCore().requestRender();
            return false;
        }
    }
}
