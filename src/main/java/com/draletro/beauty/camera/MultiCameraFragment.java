/*
 * Runs the main camera screen. It routes the shutter, the volume keys, screen taps and gestures
 * into one capture path, moves between photo capture, timed countdowns and recording, and applies
 * the chosen grid and aspect ratio to the preview and the controls. A trigger is resolved through
 * the setting panel's type states into startCountdown, startCaptureFlow or takePicture.
 * takePicture queues a CaptureAction on the camera view, and its frame callback lands in
 * onPictureGenerated. From there the photo is either auto-saved through the photo-save controller
 * or opened in a decorate fragment, whose result comes back through onFragmentResult. The uiLocked
 * flag set by setCapturing, together with isCountingDown and isRecording, is the shared state that
 * gates keys and taps while a capture is in flight. Listeners registered in onCreate and initView
 * are unregistered in onDestroyView.
 */
package com.draletro.beauty.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.permission.ActionCallback;
import com.lemon.permission.PermissionUtils;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.CountryCodeResolver;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.FacePointsEvent;
import com.lemon.faceu.common.event.FullScreenEvent;
import com.lemon.faceu.common.event.ScreenSingleTagEvent;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.bitmap.ImageOptions;
import com.lemon.faceu.common.timing.TimeMonitor;
import com.draletro.beauty.permission.PermissionManager;
import com.lemon.faceu.common.config3.TakePicAndVideoCountData;
import com.lemon.faceu.common.storage2.KeyConfigStorageBase;
import com.lemon.faceu.common.advertisement.model.Play;
import com.lemon.faceu.common.io.AssistQueryUtil;
import com.lemon.faceu.common.utils.ClickUtils;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.plugin.camera.hdcapture.CameraFeatures;
import com.lemon.faceu.plugin.camera.cache.FrameCache;
import com.lemon.faceu.plugin.camera.grid.GridFactory;
import com.lemon.faceu.plugin.camera.grid.GridStruct;
import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridStatusView;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.plugin.camera.misc.ScreenFlashHelper;
import com.lemon.faceu.plugin.camera.fps.FrameReporter;
import com.lemon.faceu.plugin.camera.view.CompositionView;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.SdkUtils;
import com.lemon.faceu.sdk.utils.TickTimer;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.camera.controller.main.animation.AnimationHelper;
import com.draletro.beauty.camera.controller.main.exposure.ExposureController;
import com.draletro.beauty.camera.controller.main.permission.PermissionController;
import com.draletro.beauty.camera.controller.main.save.PhotoSaveController;
import com.draletro.beauty.camera.controller.main.save.PhotoSaver;
import com.draletro.beauty.camera.controller.main.setting.GridChangeListener;
import com.draletro.beauty.camera.controller.main.setting.SettingListener;
import com.draletro.beauty.camera.controller.main.setting.SettingPanelManager;
import com.draletro.beauty.camera.controller.main.shutter.ShutterButtonController;
import com.draletro.beauty.camera.controller.main.upgrade.AppUpgradeController;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.data.LaunchInitManager;
import com.draletro.beauty.decorate.PictureDecorateFragment;
import com.draletro.beauty.lowend.LowEndDetector;
import com.draletro.beauty.gallery.cache.GalleryItems;
import com.draletro.beauty.gallery.cache.ThreadHub;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.draletro.beauty.gallery.util.ExifUtils;
import com.draletro.beauty.gallery.bitmap.GalleryBitmapUtil;
import com.draletro.beauty.mainpage.DialogHolder;
import com.draletro.beauty.mainpage.MainPageMarker;
import com.draletro.beauty.reporting.CameraReportHelper;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.BaseActivity;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.CircleImageView;
import com.draletro.beauty.uimodule.widget.CustomToast;
import com.draletro.beauty.upgrade.UpgradePromptHelper;
import com.draletro.beauty.webjs.WebJsBridge;
import com.draletro.beauty.webjs.event.H5EntranceDataOkEvent;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.camera.CameraSettings;
import com.lm.fucamera.display.AnimationTransition;
import com.lm.fucamera.display.FrameSupplier;
import com.lm.fucamera.display.RenderFactory;
import com.lm.fucamera.display.RenderView;
import com.lm.fucamera.event.FrameRenderedEvent;
import com.lm.fucamera.render.FrameRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiCameraFragment extends CameraFilterBase
        implements GridChangeListener, MainPageMarker {

    static final String TAG = "MultiCameraFragment";
    /**
     * Bundle key for mixAudio. onSaveInstanceState writes it and initView reads it back,
     * defaulting to false when the key is absent.
     */
    private static final String MIX_AUDIO_KEY = "is_mix_audio";
    /**
     * Maximum for each of the three shape-parameter seek bars, set in showShapeParams, so the
     * progress handed to the deform filter stays within 0..100.
     */
    private static final int MAX_SEEK_PROGRESS = 100;
    /**
     * Request codes compared in onFragmentResult. Codes 1 and 2 are the ones launchPictureEdit
     * uses to open the decorate screen. On return, 1 and 3 reset the capture flag, re-apply the
     * grid and run the guide check, and 1 and 5 also refresh the preview detection interval.
     */
    static final int FRAGMENT_CODE_1 = 1;
    static final int FRAGMENT_CODE_2 = 2;
    static final int FRAGMENT_CODE_3 = 3;
    static final int FRAGMENT_CODE_4 = 4;
    static final int FRAGMENT_CODE_5 = 5;
    static final int FRAGMENT_CODE_12 = 12;

    protected static final int FRAGMENT_CODE_14 = 14;

    public static final int REQUEST_STORAGE_PERMISSION = 8888;
    static final int FRAGMENT_CODE_13 = 13;

    /**
     * On return with RESULT_OK the camera core is paused. Any other result re-applies the grid
     * held by GridCameraManager.
     */
    public static final int REQUEST_CODE_1001 = 1001;
    public static final String RESTORE_EFFECT_BAR_KEY = "restore_effect_bar";

    /**
     * Set to true by onPictureGenerated once a captured frame has been passed on. Because the
     * field is static, every instance of the fragment sees the same value.
     */
    protected static boolean pictureTaken;

    /**
     * phoneDirection and phoneOrigDegrees hold the detector direction and last angle at capture
     * time. launchPictureEdit forwards both in the decorate bundle.
     */
    int phoneDirection;
    int phoneOrigDegrees;
    protected SettingListener cameraSettingController;

    /**
     * Created lazily by the first showShapeParams call with a positive count; these fields stay
     * null until then. paramValueTexts only ever has its first slot filled.
     */
    SeekBar[] paramSeekBars;
    GPUImageFilter deformFilter;
    TextView[] paramValueTexts;

    private View multiGridLayout;
    private View openGalleryLayout;
    private ImageView openGalleryButton;
    private CircleImageView galleryPreviewImage;
    private ViewGroup galleryPreviewLayout;
    /**
     * True once a gallery thumbnail has loaded. showEffectButtons uses it to choose between the
     * thumbnail layout and the plain gallery button, and setGalleryIcon clears it when a load
     * fails.
     */
    private boolean galleryPreviewShown;
    private TextView settingText;

    GridStatusView gridStatusView;
    protected List<String> recentItems;
    private AppUpgradeController upgradeController;
    private View renderViewHolder;
    private View bottomMaskView;
    /**
     * Source label for the next take_picture report, such as "click_icon", "click_blank" or
     * "click_volumn". buildPageParams may rewrite it with the value returned by the report helper.
     */
    private String pictureCaptureWay;
    private String volumeOrBlankTriggerSource;
    /**
     * While true, the shutter's short press cannot overwrite a volume or blank-tap source.
     * onPictureGenerated clears it after each capture.
     */
    private boolean pictureWayLocked;
    protected boolean captureLocked;
    /**
     * The host activity, cast in onAttach. Its pending dialog decides whether volume keys are
     * swallowed and whether an ad effect is shown.
     */
    DialogHolder dialogHolder;
    /**
     * Resolved in readInitArgs. A value of 0 makes launchPictureEdit use request code 2 and pass
     * talkerId; any other value uses request code 1.
     */
    int switchState;
    int sendExit;
    ValueAnimator fadeAnimator;
    private String takePictureFilterState;
    private CompositionView compositionView;
    private ViewGroup recordTimesLayout;
    private TextView recordTimesText;
    private ImageView recordTimesRedPoint;
    private ExposureController exposureController;
    private PermissionController permissionController;
    private AnimationHelper animationHelper;
    private PhotoSaveController photoSaveController;

    String faceModeName;
    float faceModeLevel;
    /**
     * Same role as pictureWayLocked, but for volumeOrBlankTriggerSource, which the shutter's
     * onRecordFinish would otherwise reset to "click_icon".
     */
    private boolean triggerLocked;
    private long lastTickTime;
    View frontLightView;
    TextView phoneDirectionText;
    GalleryItems.GalleryItem recentItem;
    private TextView timeLapseNumberText;
    /**
     * Number still to show in the countdown. countdownTick decrements it and captures when it
     * reaches 0.
     */
    int countdownSeconds;
    Animation countdownAnimation;
    TickTimer countdownTimer;
    /**
     * True while a long video is in progress. recoverAllAction and releaseCameraState set it back
     * to false, and key, tap and panel handlers check it to avoid starting a photo mid-recording.
     */
    boolean isRecording;
    int orientation;
    int phoneDirectionDegree;
    protected long startTimeMs;
    protected long cameraStartTime;
    /**
     * Set when the filter panel opens and cleared, with the bar expanded again, by
     * handleBackPressed or handleEffectBack. This makes the bottom bar's shrink and expand
     * animations run as a pair.
     */
    private boolean touchBlockedFlag;
    protected long cameraInitTime;
    protected boolean keyBlockedFlag = false;
    protected boolean restoreVisible = false;
    /**
     * Mirrors the last setCapturing argument. While true, every key event is consumed without
     * effect and the shutter's isBusy reports busy.
     */
    private boolean uiLocked = false;
    String talkerId = "";
    /**
     * Grid id passed to GridFactory. onCreate reads it from config key 159 with a default of 1;
     * changeGridRatio replaces it.
     */
    public int gridType = 1;
    boolean hasStickerConfig = false;
    /**
     * When true on becoming visible, the camera core is paused and the bottom bar is put in status
     * 3. launchPictureEdit sets it to false.
     */
    public boolean isRunning = false;
    private boolean needGalleryLoad = true;
    private boolean permissionPending = false;
    public long lastAction = -1L;
    /**
     * True on a display with a notch. Together with the 3:4 ratio it selects the black-themed
     * icons.
     */
    private boolean shutterUsed = false;
    private boolean volumeKeyBlocked = false;
    private boolean upgradePending;
    /**
     * One-shot flag set through the upgrade callback. The next onFragmentInvisible skips pausing
     * the camera and clears it, and onResume also clears it.
     */
    private boolean keepCameraOnHide;
    private boolean mixAudio;
    /**
     * Ratio label reported as the device name in buildPhotoParams. onCreate seeds it with
     * getRatioLabel, and changeGridRatio updates it with getRatioForPosition.
     */
    protected String ratioText = "9:16";
    boolean volumeHeld = false;
    boolean showTakePictureGuide = true;
    boolean shutterTouched = false;
    boolean needHideOnInvisible = true;
    /**
     * Same value as the literal 292 that onFragmentResult handles for the microphone permission
     * dialog result.
     */
    private final int micPermissionRequestCode = 292;
    protected boolean slideSwitchEnabled = true;
    public boolean panelClosedFlag = false;
    /**
     * Milliseconds from the capture request to the delivered frame. A value of -1 means none is
     * pending; reportTakePicture resets it after adding the capture way.
     */
    private long genPictureDuration = -1L;
    protected boolean effectBarRestored;
    /**
     * With 0, a touch-capture tap takes a picture in onSingleTapEvent. setPreviewMode(1) syncs the
     * flash from setting type 7 right away.
     */
    protected int previewMode = 0;
    /**
     * One-shot flag set by the HQ capture path. The next onFragmentInvisible keeps the effect
     * buttons in place, because the transition animation has already faded them.
     */
    private boolean keepButtonsOnHide = false;
    private boolean isCountingDown = false;
    private boolean isBlockedAnim = false;
    /**
     * Set when a capture or recording closed an open panel. resetTakePictureFlag then refreshes
     * the effect panel once and clears the flag.
     */
    private boolean pendingPosture = false;
    private boolean captureBlocked = false;
    /**
     * Reset on every onFragmentVisible. shutterClick ignores presses within 500 ms of it, so a
     * press carried over from the transition does not start a recording.
     */
    private long lastCaptureTime = 0L;

    /**
     * Called when an auto-save finishes. It undoes the preview dim, releases the capture lock
     * (which re-enables the shutter) and restores actions. On success it loads the saved file at
     * previewPath as an image thumbnail (type 1, with EXIF rotation) and plays a scale pop on it.
     */
    private PhotoSaver.SaveCallback saveCallback = new PhotoSaver.SaveCallback() {
        @Override
        public void onResult(boolean success, String message, String previewPath) {
            photoSaveController.restorePreview();
            setCapturing(false);
            recoverAllAction();
            animationHelper.stopAnimation(galleryPreviewLayout);
            if (success) {
                loadGalleryPreview(previewPath, 1);
                animationHelper.startScaleAnimation(galleryPreviewLayout);
            }
            if (effectController != null) {
                effectController.setPostureVisible(true);
            }
            Logger.i(TAG, "startFastPhoto end success: " + success);
            // Clears pendingPosture here as well, because the auto-save path never returns through
            // onFragmentResult.
            resetTakePictureFlag();
        }
    };

    private ExposureController.OnExposureChangeListener exposureListener =
            new ExposureController.OnExposureChangeListener() {
        @Override
        public void onExposureChanged(float v, int i) {
            setExposure(v, i);
        }
    };

    /**
     * Keeps the countdown digit visible only while its scale animation runs. countdownTick reuses
     * one loaded instance across ticks.
     */
    Animation.AnimationListener countdownAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            timeLapseNumberText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            timeLapseNumberText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Saves the measured rotation as an XML camera config in config slot 1 and flushes it.
     * Negative degrees are ignored; AngleChangeListener stores -1 when the angle cannot be
     * recognised.
     */
    View.OnClickListener phoneDirectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (phoneDirectionDegree >= 0) {
                FilterCompat.setTwelveDegree(phoneDirectionDegree);
                String config = String.format("<faceu><camera><twelvedegree>%d</twelvedegree></camera></faceu>",
                        Integer.valueOf(phoneDirectionDegree));
                AppCore.getInstance().getConfigStore().setString(1, config);
                AppCore.getInstance().getConfigStore().flush();
                CustomToast.makeText(getActivity(),
                        getActivity().getString(R.string.str_device_saved), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Gives the upgrade controller access to this fragment's flags. Upgrades are blocked while one
     * is pending, and a prompt may show only when canAcceptShutter holds, which means no
     * permission request is pending and the screen is visible.
     */
    private AppUpgradeController.UpgradeCallback upgradeCallback = new AppUpgradeController.UpgradeCallback() {
        @Override
        public void setPending(boolean pending) {
            upgradePending = pending;
        }

        @Override
        public void setShowing(boolean keep) {
            keepCameraOnHide = keep;
        }

        @Override
        public void setUpgradeShowing(boolean showing) {
            setIsShowUpgradeFragment(showing);
        }

        @Override
        public boolean isUpgradeAllowed() {
            return !upgradePending;
        }

        @Override
        public boolean canShowUpgrade() {
            return canAcceptShutter();
        }
    };

    /**
     * Runs on the main looper for each tick of the timer that startCountdown creates. Example with
     * 3 seconds: the first three ticks show 3, 2 and 1, and the fourth finds 0 and captures.
     */
    TickTimer.Callback countdownTick = new TickTimer.Callback() {
        @Override
        public void onTick() {
            // The digit view is gone, so the countdown is abandoned and the capture lock released.
            if (timeLapseNumberText == null) {
                setCapturing(false);
                isCountingDown = false;
                countdownTimer.stop();
                return;
            }
            // Leaving the screen mid-countdown restores actions and stops the timer, and the
            // countdown flag is dropped so keys and taps work again.
            if (!isStateVisible()) {
                recoverAllAction();
                isCountingDown = false;
                setCapturing(false);
                countdownTimer.stop();
            }
            if (countdownSeconds != 0) {
                if (countdownAnimation == null) {
                    countdownAnimation = AnimationUtils.loadAnimation(AppCore.getInstance().getContext(),
                            R.anim.anim_text_scale);
                    countdownAnimation.setAnimationListener(countdownAnimListener);
                }
                // Clearing the running animation first restarts the scale effect for the new digit
                // instead of letting the old one finish.
                timeLapseNumberText.clearAnimation();
                timeLapseNumberText.setText(String.valueOf(countdownSeconds));
                timeLapseNumberText.startAnimation(countdownAnimation);
                countdownSeconds--;
            } else {
                // startCountdown locked the UI, so the lock is released here before the capture.
                // takePicture sets its own lock again.
                isCountingDown = false;
                setCapturing(false);
                if (isEffectPanelOpen()) {
                    startRecording();
                    countdownTimer.stop();
                } else {
                    // Setting type 1 sends the capture through startCaptureFlow's flash handling;
                    // otherwise a plain picture is taken.
                    if (cameraSettingController.isTypeShowing(1)) {
                        startCaptureFlow();
                    } else {
                        takePicture(null);
                    }
                    countdownTimer.stop();
                }
            }
        }
    };

    /**
     * Posts to the main handler so that setRatioVisible(true) runs on the main thread whatever
     * thread posted the event.
     */
    EventListener hideSettingListener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            mainHandler.post(hideSettingRunnable);
            return false;
        }
    };

    /**
     * Hides the exposure control whenever the setting content is shown, so the two overlays never
     * appear together.
     */
    EventListener settingShowListener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            if (exposureController != null) {
                exposureController.fadeOut();
            }
            return false;
        }
    };

    /**
     * Registered for frame-rendered events. Each event hides the screen-flash overlay on the main
     * thread, including an overlay that startCaptureFlow left showing for an HQ front-camera
     * capture.
     */
    com.lm.camerabase.c.EventListener cameraEventListener = new com.lm.camerabase.c.EventListener() {
        @Override
        public boolean onEvent(com.lm.camerabase.c.Event event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ScreenFlashHelper.hide(frontLightView, getActivity());
                    }
                }
            });
            return false;
        }
    };

    Runnable hideSettingRunnable = new Runnable() {
        @Override
        public void run() {
            cameraSettingController.setRatioVisible(true);
        }
    };

    /**
     * A long press goes through shutterClick, which may start a countdown or a recording. It is
     * ignored while a countdown is already running.
     */
    ShutterButton.LongVideoListener longVideoListener = new ShutterButton.LongVideoListener() {
        @Override
        public void onLongPressStart() {
            if (isCountingDown) {
                return;
            }
            shutterClick();
        }

        @Override
        public void onRecordProgress(long timestamp) {
            // Updates the elapsed-time label only after the first full second. Example: 4500 ms
            // gives 4 and "00:04"; 12000 ms gives 12 and "00:12".
            if (timestamp - recordStartTime > 1000L) {
                int seconds = (int) ((timestamp - recordStartTime) / 1000L);
                if (seconds <= 9) {
                    recordTimesText.setText("00:0" + seconds);
                } else {
                    recordTimesText.setText("00:" + seconds);
                }
            }
        }

        @Override
        public void onRecordStop(boolean finish) {

        }
    };

    private long recordStartTime = 0L;

    /**
     * Short press and recording callbacks for the shutter.
     */
    ShutterButton.NormalVideoListener normalVideoListener = new ShutterButton.NormalVideoListener() {

        long innerTickTime = 0L;

        // Records the orientation at the start, fades the controls out over 500 ms and closes any
        // open panel. If something was closed, pendingPosture makes resetTakePictureFlag refresh
        // the panel later.
        @Override
        public void onRecordReady() {
            if (directionDetector != null) {
                phoneOrigDegrees = directionDetector.getLastAngle();
                orientation = directionDetector.getDirection();
            }
            startFadeAnimation();
            PostureStatistics.setPostureToggle(false);
            if (handleBackPressed()) {
                pendingPosture = true;
            }
        }

        @Override
        public void onRecordFinish() {
            if (!triggerLocked) {
                volumeOrBlankTriggerSource = "click_icon";
            }
        }

        // Chooses a trigger from setting type 3: a state of 2 runs a 7-second countdown and 1 a
        // 3-second one. Otherwise type 1 chooses the flash flow, and the fallback is a direct
        // picture.
        @Override
        public void onShortPress() {
            if (!pictureWayLocked) {
                pictureCaptureWay = "click_icon";
            }
            // timer setting: 2 -> 7 seconds, 1 -> 3 seconds
            if (cameraSettingController.getTypeState(3) == 2) {
                startCountdown(7);
            } else if (cameraSettingController.getTypeState(3) == 1) {
                startCountdown(3);
            } else if (cameraSettingController.isTypeShowing(1)) {
                startCaptureFlow();
            } else {
                takePictureDirect();
            }
        }

        // While a capture holds the UI lock, actions are restored and the press is reported as
        // busy. Otherwise shutterTouched is set, which isRatioVisible reports back.
        @Override
        public boolean isBusy() {
            if (uiLocked) {
                recoverAllAction();
                return true;
            }
            shutterTouched = true;
            if (isRecording) {
                return false;
            }
            return false;
        }
    };

    /**
     * Re-evaluates, on the main thread, whether the multi-grid option is offered each time device
     * info is updated.
     */
    private EventListener deviceInfoListener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateShutterState();
                }
            });
            return false;
        }
    };

    /**
     * Turns a face detection into a tap-to-focus indicator and a metering area, but only on the
     * back camera once the preview views exist.
     */
    EventListener faceListener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            if (fuCameraView == null) {
                return false;
            }
            FacePointsEvent facePointsEvent = (FacePointsEvent) event;
            if (!isFrontCameraOn() && focusView != null && gpuContainer != null) {
                final int previewWidth = gpuContainer.getWidth();
                final int previewHeight = gpuContainer.getHeight();
                PointF[] facePoints = facePointsEvent.facePoints;
                Point facePoint = null;
                Point focusPoint;
                // With no points the focus falls back to the preview centre. If the first point is
                // null, no focus is shown for this event.
                if (facePoints != null && facePointsEvent.facePoints.length > 0) {
                    if (facePointsEvent.facePoints[0] != null) {
                        PointF firstPoint = facePointsEvent.facePoints[0];
                        facePoint = new Point((int) firstPoint.x, (int) firstPoint.y);
                        // Maps frame coordinates to preview pixels by width. Example: a preview
                        // 1080 wide and a frame 720 wide give a scale of 1.5, so a face at (200,
                        // 300) focuses at (300, 450). In the round grid with a 1080-wide screen, x
                        // becomes 300*0.65 + 189 = 384.
                        float scale = (float) previewWidth / facePointsEvent.frameSize.x;
                        focusPoint = new Point((int) (facePoint.x * scale), (int) (facePoint.y * scale));
                        // round grid: the preview is shrunk to 65% and centered
                        if (1 == cameraState) {
                            focusPoint.x = (int) (focusPoint.x * 0.65F
                                    + StatusBarHelper.getScreenWidth(getActivity()) * 0.175F);
                            focusPoint.y = (int) (focusPoint.y * 0.65F
                                    + StatusBarHelper.getScreenHeight(getActivity()) * 0.175F);
                        }
                    } else {
                        focusPoint = null;
                    }
                } else {
                    focusPoint = new Point();
                    focusPoint.x = previewWidth / 2;
                    focusPoint.y = previewHeight / 2;
                }
                if (focusPoint != null) {
                    // Square ratio: the preview sits below the top bar, so its margin is added to
                    // y.
                    if (cameraRatio == 2) {
                        focusPoint.y += CameraFilterBase.topBarMarginPx;
                    }
                    final Point finalFocusPoint = focusPoint;
                    // Metering uses the unscaled face point when there is one, and the focus point
                    // when the centre fallback was used.
                    final Point finalFacePoint = facePoint == null ? focusPoint : facePoint;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            focusView.showFocus(finalFocusPoint.x, finalFocusPoint.y);
                            CameraViewHelper.Companion.setMeteringArea(fuCameraView, finalFacePoint,
                                    previewWidth, previewHeight);
                        }
                    });
                }
            }
            return false;
        }
    };

    /**
     * Opens the gallery import screen (camera folder, media type 1, path mode) when storage access
     * is granted; otherwise it asks for the permission first.
     */
    private View.OnClickListener galleryClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PermissionUtils.hasPermissions(AppCore.getInstance().getContext(),
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                Logger.i(TAG, "checkShowAudioPermission: already got storage permission");
                StatsReporter.report("enter_import_album_select_page");
                Intent intent = new Intent(getContext().getApplicationContext(), GalleryEntryUI.class);
                intent.putExtra("folder_name", "Camera");
                intent.putExtra("enter_page", "photo_album_import_enter_gallery_page");
                intent.putExtra("query_media_type", 1);
                intent.putExtra("get_path_mode", true);
                startActivity(intent);
            } else {
                requestStoragePermission();
            }
        }
    };

    /**
     * Reloads the H5 entry icon once the entrance data is ready; other event types are ignored.
     */
    private EventListener h5Listener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            if (event != null && event instanceof H5EntranceDataOkEvent) {
                loadH5Icon();
            }
            return true;
        }
    };

    public MultiCameraFragment() {
        FuApplication.logMessage("MultiCameraFragment");
    }

    /**
     * Reads the saved grid id before any view exists and derives the camera ratio and ratio label
     * from it. The notch check sets shutterUsed for later theme choices.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        upgradeController = new AppUpgradeController(this, upgradeCallback);

        shutterUsed = StatusBarHelper.getNotchHeight(activity) > 0;

        gridType = AppCore.getInstance().getConfigStore().getInt(159, 1);
        cameraRatio = GridFactory.getGrid(gridType).getStyle();
        ratioText = getRatioLabel(1, gridType);

        // Paired with the unregister call in onDestroyView.
        EventBus.getInstance().register("H5EntranceDataOkEvent", h5Listener);

        FuApplication.logMessage("MultiCameraFragment onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The host activity must implement DialogHolder. Any other host makes attach fail with a
     * ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            dialogHolder = (DialogHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IFragCameraCallback");
        }
        onAttachHook();
    }

    /**
     * Detaches the effect controller before the subclass hook and the superclass, so it still sees
     * an attached fragment.
     */
    @Override
    public void onDetach() {
        if (effectController != null) {
            effectController.onDetach();
        }

        onDetachHook();
        super.onDetach();
    }

    /**
     * Adds this screen's own controls to the base hide: the gallery entries, the composition
     * overlay and the grid layout all disappear.
     */
    @Override
    protected void hideEffectButtons() {
        super.hideEffectButtons();
        cameraSettingController.onResume();
        openGalleryButton.setVisibility(View.GONE);
        compositionView.setShowing(false);
        galleryPreviewLayout.setVisibility(View.INVISIBLE);
        setGridVisible(false);
    }

    /**
     * Applies one alpha value to every control that the capture and record fades dim, so they fade
     * together with the base buttons.
     */
    @Override
    protected void setButtonsAlpha(float alpha) {
        super.setButtonsAlpha(alpha);
        cameraSettingController.onZoom(alpha);
        openGalleryButton.setAlpha(alpha);
        galleryPreviewLayout.setAlpha(alpha);
        multiGridLayout.setAlpha(alpha);
        recordTimesLayout.setAlpha(alpha);
    }

    /**
     * Restores the gallery thumbnail or button depending on galleryPreviewShown, hides the
     * recording timer and stops its red dot. The grid is shown again only when
     * updateGridVisibility allows it.
     */
    @Override
    protected void showEffectButtons() {
        super.showEffectButtons();
        cameraSettingController.onOrientationChanged();
        if (!galleryPreviewShown) {
            openGalleryButton.setVisibility(View.VISIBLE);
        } else {
            galleryPreviewLayout.setVisibility(View.VISIBLE);
        }
        if (isEffectPanelOpen()) {
            effectController.setBarVisible(false);
        }
        recordTimesLayout.setVisibility(View.GONE);
        animationHelper.stopAnimation(recordTimesRedPoint);
        compositionView.setShowing(true);
        updateGridVisibility();
    }

    /**
     * Only mixAudio is saved here. The other flags are rebuilt from arguments and config on
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(MIX_AUDIO_KEY, mixAudio);
    }

    /**
     * Order matters: the photo-save controller is built around the shutter controller, so the
     * shutter controller must exist first.
     */
    private void initControllers() {
        exposureController = new ExposureController(rootView, halfScreenWidth, exposureListener);
        bottomBarController = new ShutterButtonController(rootView, halfScreenWidth);
        permissionController = new PermissionController();
        animationHelper = new AnimationHelper(getContext());
        photoSaveController = new PhotoSaveController(bottomBarController, saveCallback);
    }

    /**
     * initControllers must run before readInitArgs, because applyGridRatio there needs the shutter
     * controller. The setting panel must exist before the layout callback that readInitArgs posts.
     */
    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        super.initView(parent, savedInstanceState);
        initControllers();

        cameraSettingController = new SettingPanelManager(rootView, this);
        frontLightView = rootView.findViewById(R.id.fl_front_increase_light);

        timeLapseNumberText = (TextView) rootView.findViewById(R.id.tv_frag_camera_time_lapse_number);
        compositionView = (CompositionView) rootView.findViewById(R.id.camera_compositionview);

        if (savedInstanceState != null) {
            mixAudio = savedInstanceState.getBoolean(MIX_AUDIO_KEY, false);
        }
        // Starts in the normal (non-round) grid state; applyGridStruct switches it to 1 for grid
        // id -1.
        cameraState = 0;

        readInitArgs(savedInstanceState);
        bottomBarController.setShutterListeners(normalVideoListener, longVideoListener);

        checkSdkVersionSupport();
        checkTakePictureGuide();

        // Intro-store key 20095 set to 1 shows the phone-direction panel, whose text the angle
        // listener fills in once the camera opens.
        if (AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20095, 0) == 1) {
            rootView.findViewById(R.id.vs_phone_direction).setVisibility(View.VISIBLE);
            phoneDirectionText = (TextView) rootView.findViewById(R.id.tv_phone_direction);
            phoneDirectionText.setOnClickListener(phoneDirectionClick);
        }

        // Each registration here has a matching unregister in onDestroyView. Adding a listener
        // without one would keep this fragment reachable from the bus.
        EventBus.getInstance().register("HideSettingContentEvent", hideSettingListener);
        EventBus.getInstance().register(FacePointsEvent.ID, faceListener);
        EventBus.getInstance().register("UpdateDeviceInfoEvent", deviceInfoListener);
        EventBus.getInstance().register("SettingContentShowTriggerEvent", settingShowListener);
        com.lm.camerabase.c.EventBus.getInstance().addListener(FrameRenderedEvent.ID, cameraEventListener);
    }

    /**
     * Works out how the screen was entered, then binds views and applies the grid.
     */
    protected void readInitArgs(Bundle savedInstanceState) {
        TimeMonitor.fragmentInit = System.currentTimeMillis();

        hasStickerConfig = "true".equals(AssistQueryUtil.queryValue("pref_show_sticker_config"));

        // switchState comes from the saved state, then the fragment arguments (defaulting to 0),
        // and finally 1. Example: with no saved state and no arguments it becomes 1 and talkerId
        // becomes empty.
        sendExit = 1;
        switchState = -1;
        if (null != savedInstanceState) {
            switchState = savedInstanceState.getInt("send_type", -1);
            talkerId = savedInstanceState.getString("talkerId");
            savedInstanceState.getInt("camera_type_view_cur_position", 2);
        }

        if (-1 == switchState && null != getArguments()) {
            switchState = getArguments().getInt("send_type", 0);
            talkerId = getArguments().getString("talkerId");
        }

        if (-1 == switchState) {
            switchState = 1;
            talkerId = "";
        }

        // Reports a missing country code once, then sets the config flag so later launches skip
        // the report.
        if (AppCore.getInstance().getConfigStoreImpl().getInt("sys_mcc_info_report", 0) == 0
                && SdkUtils.isEmpty(CountryCodeResolver.getCountryCode())) {
            StatsReporter.reportEvent("get_mcc_info_failed", ReportChannel.TOUTIAO);
            AppCore.getInstance().getConfigStoreImpl().setInt("sys_mcc_info_report", 1);
        }

        multiGridLayout = rootView.findViewById(R.id.rl_multi_grid);

        applyGridRatio();

        settingText = (TextView) rootView.findViewById(R.id.tv_camera_setting);
        settingText.setAlpha(1f);
        // Posting twice defers onLayoutChanged by two turns of the message loop, behind work
        // already queued when readInitArgs ran.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraSettingController.onLayoutChanged();
                    }
                });
            }
        });

        recentItems = new ArrayList<>();

        renderViewHolder = rootView.findViewById(R.id.view_base_line);
        updateBaseLine();
        bottomMaskView = rootView.findViewById(R.id.view_bottom_mask);
        openGalleryLayout = rootView.findViewById(R.id.rl_open_gallery);
        openGalleryButton = (ImageView) rootView.findViewById(R.id.btn_open_gallery);
        openGalleryButton.setOnClickListener(galleryClick);
        galleryPreviewImage = (CircleImageView) rootView.findViewById(R.id.btn_open_gallery_preview);
        galleryPreviewLayout = (ViewGroup) rootView.findViewById(R.id.layout_open_gallery_preview);
        galleryPreviewLayout.setOnClickListener(galleryClick);

        gridStatusView = (GridStatusView) rootView.findViewById(R.id.view_grid_status);

        recordTimesText = (TextView) rootView.findViewById(R.id.record_times);
        recordTimesLayout = (ViewGroup) rootView.findViewById(R.id.rl_record_times);
        recordTimesRedPoint = (ImageView) rootView.findViewById(R.id.record_times_red_point);
    }

    /**
     * Sizes the grid overlay to the preview area for each ratio. Example on a 1080-wide screen:
     * ratio 1 gives 1080 by 1440, and square gives 1080 by 1080, pushed down by the top bar margin
     * plus half the screen width.
     */
    private void updateGridLayoutParams() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridStatusView.getLayoutParams();
        lp.width = MiscUtil.getScreenWidth();
        lp.topMargin = 0;

        if (cameraRatio == 0) {
            lp.height = MiscUtil.getScreenHeight();
        } else if (cameraRatio == 1) {
            lp.height = (int) (MiscUtil.getScreenWidth() * 4 / 3f);
        } else {
            lp.height = MiscUtil.getScreenWidth();
            lp.topMargin = topBarMarginPx + halfScreenWidth;
        }
        gridStatusView.setLayoutParams(lp);
    }

    /**
     * Only on notched displays: a spacer the height of the notch is shown, the filter name moves
     * down by dp(76) plus that height plus 50, and the tool row is raised. Example: a notch of 80
     * gives a tool top margin of (int)(80 * -0.45) = -36.
     */
    private void updateBaseLine() {
        int statusBarHeight = StatusBarHelper.getNotchHeight(getContext());
        if (statusBarHeight > 0) {
            renderViewHolder.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            renderViewHolder.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            filterParams.topMargin = MiscUtil.dpToPxApp(76.0F) + statusBarHeight + 50;
            filterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            filterNameView.setLayoutParams(filterParams);

            View cameraToolLayout = rootView.findViewById(R.id.rl_camera_tool);
            RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) cameraToolLayout.getLayoutParams();
            cameraParams.topMargin = (int) (statusBarHeight * -0.45f);
            cameraToolLayout.setLayoutParams(cameraParams);
        }
    }

    /**
     * Mode 1 syncs the flash with setting type 7 immediately. Mode 0 only changes how
     * onSingleTapEvent and the delayed flash restore in onFragmentVisible behave.
     */
    protected void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
        if (this.previewMode == 1) {
            syncCameraSettingState();
        }
    }

    /**
     * The flash follows setting type 7 alone, whichever camera is active.
     */
    private void syncCameraSettingState() {
        if (cameraSettingController.isTypeShowing(7)) {
            setFlashEnabled(true);
        } else {
            setFlashEnabled(false);
        }
    }

    /**
     * The shutter stays disabled until onCameraResumed or onCameraOpenFailed enables it again, or
     * setCapturing does.
     */
    @Override
    protected void clearCameraReady() {
        super.clearCameraReady();
        setShutterEnabled(false);
    }

    @Override
    protected void onCameraResumed() {
        super.onCameraResumed();
        setShutterEnabled(true);
        syncCameraSettingState();
        refreshPreviewFrame();
    }

    /**
     * The angle listener is attached only when the phone-direction panel was shown, because it
     * writes into that text view.
     */
    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        cameraInitTime = System.currentTimeMillis();

        if (directionDetector != null && phoneDirectionText != null) {
            directionDetector.setListener(new AngleChangeListener());
        }
        updateShutterState();
        LaunchInitManager.getInstance().scheduleDeferredInit();
        FuApplication.logMessage("MultiCameraFragment onCameraInited");
    }

    /**
     * Enables the shutter even when the camera failed to open, so the screen does not stay locked,
     * and still runs the deferred launch work.
     */
    @Override
    protected void onCameraOpenFailed() {
        super.onCameraOpenFailed();
        setShutterEnabled(true);
        LaunchInitManager.getInstance().scheduleDeferredInit();
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePreviewLayout();
    }

    /**
     * Resets the shutter with code 1002 and stops the frame-rate reporter. onPictureGenerated
     * restarts the reporter after each capture.
     */
    @Override
    public void onPause() {
        super.onPause();
        bottomBarController.reset(1002);
        FrameReporter.getInstance().stop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pushes the current grid to the shared GridCameraManager and sets the same record duration
     * that applyGridStruct uses.
     */
    public void applyGridRatio() {
        GridCameraManager.getInstance().setGridStruct(GridFactory.getGrid(gridType));
        bottomBarController.setRecordDuration(10000.0F);
    }

    /**
     * Ignored when the screen is not visible, so a late callback cannot overwrite the values kept
     * for a capture.
     */
    protected void storePhotoInfo(String picPath, int direction, int orgDegrees, String faceModeId, float faceModeLevel_) {
        if (!isStateVisible()) {
            return;
        }
        phoneDirection = direction;
        phoneOrigDegrees = orgDegrees;
        faceModeName = faceModeId;
        faceModeLevel = faceModeLevel_;
    }

    /**
     * Re-checks HQ support after a camera switch, because isHqCaptureAvailable depends on the
     * active camera being front-facing.
     */
    @Override
    protected void onCameraSwitched() {
        cameraSettingController.onShow();
        updateShutterState();
    }

    /**
     * A tap the setting panel already used ends here, without the base handling.
     */
    @Override
    protected void onGestureTapEnd() {
        if (cameraSettingController.isClickConsumed()) {
            return;
        }
        super.onGestureTapEnd();
    }

    /**
     * The setting panel gets the double tap first; the base class sees it only when the panel
     * declines.
     */
    @Override
    protected boolean onDoubleTapEvent(MotionEvent e) {
        EventBus.getInstance().post(new ScreenSingleTagEvent());
        return cameraSettingController.onGenericMotion(e) || super.onDoubleTapEvent(e);
    }

    /**
     * Returns true when the tap was consumed. The setting panel and the base class get the first
     * chance, then touch capture (setting type 4) may record or shoot. Otherwise the exposure
     * control appears and the tap counts as consumed only on the back camera.
     */
    @Override
    protected boolean onSingleTapEvent(MotionEvent e) {
        EventBus.getInstance().post(new ScreenSingleTagEvent());
        PostureStatistics.setPostureToggle(false);

        if (cameraSettingController.onTouch(e)) {
            return true;
        }

        if (super.onSingleTapEvent(e)) {
            return true;
        }

        // Assigned before any check, so a blank tap that leads to a capture is reported as
        // "click_blank".
        pictureCaptureWay = "click_blank";
        boolean touchCapture = cameraSettingController.isTypeShowing(4);
        int timerState = cameraSettingController.getTypeState(3);
        boolean flashOn = cameraSettingController.isTypeShowing(1);

        if (isCountingDown) {
            return true;
        }
        // With the panel open, touch capture toggles recording: a tap while recording releases the
        // press, and any other tap starts through shutterClick.
        if (touchCapture && isEffectPanelOpen()) {
            if (isRecording) {
                bottomBarController.pressUp();
            } else {
                shutterClick();
            }
        }
        if (isRecording) {
            return true;
        }
        // Same timer choice as the shutter short press: state 2 gives 7 seconds and state 1 gives
        // 3, then setting type 1 chooses the flash flow, else a direct picture.
        if (touchCapture && previewMode == 0) {
            if (timerState == 2) {
                startCountdown(7);
            } else if (timerState == 1) {
                startCountdown(3);
            } else if (flashOn) {
                startCaptureFlow();
            } else {
                takePicture(null);
            }
            return true;
        }
        exposureController.fadeIn();
        return !isFrontCameraOn();
    }

    /**
     * Start of a recording press. It is dropped within 500 ms of the screen becoming visible,
     * while blocked, or when audio permission is missing; the last case shows the permission
     * prompt instead.
     */
    private void shutterClick() {
        if (System.currentTimeMillis() - lastCaptureTime <= 500L) {
            return;
        }
        if (captureBlocked) {
            return;
        }
        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})) {
            permissionController.checkShowAudioPermission(getActivity());
            return;
        }
        // An open panel is closed before recording, and pendingPosture makes resetTakePictureFlag
        // refresh it afterwards.
        if (effectController.isPanelShowing()) {
            pendingPosture = true;
            onFilterRequested();
        }

        int timerState = cameraSettingController.getTypeState(3);
        if (timerState == 2) {
            startCountdown(7);
        } else if (timerState == 1) {
            startCountdown(3);
        } else {
            startRecording();
        }
    }

    /**
     * Turns on the flash as the settings require, stores the orientation, hides the H5 entry and
     * controls, and starts the timer label. recordStartTime is the base for onRecordProgress.
     */
    private void startRecording() {
        updateCameraMode();
        if (directionDetector != null) {
            phoneOrigDegrees = directionDetector.getLastAngle();
            orientation = directionDetector.getDirection();
        }
        if (h5EntranceButton != null) {
            h5EntranceButton.setVisibility(View.GONE);
        }

        bottomBarController.resetState();
        recordStartTime = SystemClock.uptimeMillis();
        hideEffectButtons();

        recordTimesLayout.setVisibility(View.VISIBLE);
        animationHelper.startDefaultAlphaAnimation(recordTimesRedPoint);
        recordTimesText.setText("00:00");
        // White text over the full-screen preview; other ratios use the colour for the
        // non-fullscreen background.
        if (cameraRatio == 0) {
            recordTimesText.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            recordTimesText.setTextColor(getContext().getResources().getColor(R.color.main_not_fullscreen_color));
        }

        reportLongVideoStart();
    }

    /**
     * Drops the result and releases the capture lock if the screen is no longer visible. Otherwise
     * it stores the capture metadata that launchPictureEdit puts in the bundle.
     */
    protected void onPictureReady(Bitmap bitmap, int phoneDirection, int phoneOrigDegrees, String faceModeId,
                                  float faceModeLevel_, PictureDecorateFragment picture) {
        if (!isStateVisible()) {
            setCapturing(false);
            return;
        }
        this.phoneDirection = phoneDirection;
        this.phoneOrigDegrees = phoneOrigDegrees;
        faceModeName = faceModeId;
        faceModeLevel = faceModeLevel_;

        launchPictureEdit(picture);
    }

    /**
     * Undoes every registration made in onCreate and initView and removes the pending setting
     * runnable before the views go away.
     */
    @Override
    public void onDestroyView() {
        GridCameraManager.getInstance().clearListener();

        if (upgradeController != null) {
            upgradeController.release();
        }
        mainHandler.removeCallbacks(hideSettingRunnable);

        EventBus.getInstance().unregister("H5EntranceDataOkEvent", h5Listener);
        EventBus.getInstance().unregister("HideSettingContentEvent", hideSettingListener);
        EventBus.getInstance().unregister(FacePointsEvent.ID, faceListener);
        EventBus.getInstance().unregister("UpdateDeviceInfoEvent", deviceInfoListener);
        EventBus.getInstance().unregister("SettingContentShowTriggerEvent", settingShowListener);
        com.lm.camerabase.c.EventBus.getInstance().removeListener(FrameRenderedEvent.ID, cameraEventListener);
        super.onDestroyView();
    }

    /**
     * Prepares the screen each time it becomes visible: keeps the display on, reloads the latest
     * gallery item, closes settings, restores actions and controls, shows any pending upgrade and
     * re-arms the flash.
     */
    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Logger.i(TAG, "onFragmentVisible");

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs on the IO executor after 1200 ms. Without storage permission it asks once, unless a
        // permission dialog is already showing, and loads nothing.
        if (needGalleryLoad) {
            TaskRunner.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!PermissionUtils.hasPermissions(AppCore.getInstance().getContext(),
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        if (!isPermissionDialogShown()) {
                            requestStoragePermission();
                        }
                        return;
                    }
                    // Switches the shared gallery worker to query 3 with media type 1 only when it
                    // is set differently, then takes its current media as the newest item.
                    if (ThreadHub.getWorkers().getQueryType() != 3
                            || ThreadHub.getWorkers().getMediaType() != 1) {
                        ThreadHub.getWorkers().setQuery(3, 1);
                    }
                    GalleryItems.GalleryItem latestItem = ThreadHub.getWorkers().getCurrentMedia();
                    if (latestItem != null) {
                        showRecentMedia(latestItem);
                    }
                }
            }, "item_get", ExecutorType.IO, 1200L);
        }
        volumeHeld = false;
        needHideOnInvisible = true;

        cameraSettingController.onCloseSettings();

        recoverAllAction();

        if (effectController != null) {
            effectController.setBarVisible(true);
        }

        showEffectButtons();
        bottomBarController.show();
        setCapturing(false);

        onCameraReady();

        FuActivity.setFullscreen((FuActivity) getActivity());

        gridStatusView.setHighlighted(true);
        updateGridVisibility();

        if (upgradeController != null) {
            upgradeController.showPendingUpgrade();
        }

        // A screen that was left mid-edit comes back paused, with the bar in status 3 and the
        // effect buttons hidden.
        if (isRunning) {
            pauseCameraCore();
            bottomBarController.setButtonStatus(3);
            hideEffectButtons();
        }

        // After 100 ms, setting type 7 re-enables the flash. On the front camera this needs HQ
        // capture support; on the back camera it needs a preview mode other than 0.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraSettingController.isTypeShowing(7)) {
                    if (isFrontCameraOn()) {
                        if (isHqCaptureAvailable()) {
                            setFlashEnabled(true);
                        }
                    } else if (previewMode != 0) {
                        setFlashEnabled(true);
                    }
                }
            }
        }, 100L);

        // Removes any leftover capture flash and restarts the 500 ms window in which shutterClick
        // ignores presses.
        captureAnimView.clearAnimation();
        captureAnimView.setVisibility(View.GONE);
        captureBlocked = false;
        lastCaptureTime = System.currentTimeMillis();
    }

    /**
     * Reloads the thumbnail only when the item is new or its modification date changed, so
     * repeated visits reuse the current icon. A null item switches back to the plain gallery
     * button on the main thread.
     */
    private void showRecentMedia(GalleryItems.GalleryItem item) {
        if (item != null) {
            if (recentItem == null || (recentItem != null && item.dateModified != recentItem.dateModified)) {
                recentItem = item;
                loadGalleryPreview(item.getDisplayName(), item.getType());
            }
            Logger.d(TAG, "get recently media item = " + recentItem.getDisplayName() + "  type = " + recentItem.getType());
        } else {
            recentItem = item;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setGalleryIcon(null, 0);
                }
            });

            Logger.d(TAG, "get recently media item null");
        }
    }

    /**
     * Loads a square thumbnail two pixels smaller than the preview frame. Example: a 122-pixel
     * frame gives a 120-pixel target. Type 1 loads a file with its EXIF rotation and scaled size,
     * type 2 loads a video frame with a rotation option of 3, and any other type loads the path
     * with no prefix or options.
     */
    private void loadGalleryPreview(String path, int type) {
        String preFix = "";
        int size = galleryPreviewLayout.getWidth() - 2;
        int rotation = 0;
        ImageOptions.SizeOptions options;
        if (type == 1) {
            preFix = "file://";
            rotation = ExifUtils.getRotation(path);
            options = new ImageOptions.SizeOptions();
            PointF computeResult = GalleryBitmapUtil.computeScaledSize(size, size, path);
            options.height = (int) computeResult.y;
            options.width = (int) computeResult.x;
        } else if (type == 2) {
            preFix = "video://";
            options = new ImageOptions.RotatedSizeOptions();
            options.width = size;
            options.height = size;
            ((ImageOptions.RotatedSizeOptions) options).rotation = 3;
        } else {
            options = null;
        }

        final int finalRotation = rotation;
        ImageLoader.getInstance().enqueueLoad(preFix.concat(path), options, AppContextProvider.getOneOffCache(),
                new ImageLoadCallback.LoadListener() {
            @Override
            public void onImageLoaded(String url, final Bitmap bitmap) {
                // The bitmap arrives through the loader callback. The view changes are posted to
                // the main handler, and the thumbnail replaces the gallery button.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setGalleryIcon(bitmap, finalRotation);
                        galleryPreviewShown = true;
                        galleryPreviewLayout.setVisibility(View.VISIBLE);
                        openGalleryButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Rotates only for 90, 180 or 270 degrees and shows the bitmap as is for any other value. A
     * null or recycled bitmap switches back to the plain gallery button.
     */
    private void setGalleryIcon(Bitmap bitmap, int rotation) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap afterRotate = bitmap;
            if (90 == rotation || 270 == rotation || 180 == rotation) {
                afterRotate = GalleryBitmapUtil.rotateBitmap(bitmap, rotation);
            }
            galleryPreviewImage.setImageBitmap(afterRotate);
        } else {
            Logger.d(TAG, " setGalleryBtnIcon -- failure : " + (bitmap == null ? " bitmap == null " : " bitmap.isRecycled "));
            galleryPreviewShown = false;
            galleryPreviewLayout.setVisibility(View.GONE);
            openGalleryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Front HQ capture needs the front camera, torch and screen-flash support all at once. A null
     * settings object means unavailable.
     */
    private boolean isHqCaptureAvailable() {
        CameraSettings settings = CameraViewHelper.Companion.getCameraState(fuCameraView);
        return settings != null && settings.frontFacing && CompatConfig.cameraInfo.screenFlashSupported
                && settings.torchSupported;
    }

    /**
     * Consumes a pending dialog of type 0: it clears the dialog, hides the H5 entry and opens the
     * panel on the main thread. Returns whether that happened.
     */
    private boolean showAdEffectContent() {
        Play dialog = dialogHolder.getDialog();
        if (dialog != null && dialog.type == 0) {
            Logger.i(TAG, "show ad play effect content");
            dialogHolder.clearDialog();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideH5Button();
                    onShowPanel();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The grid row shows only while needGalleryLoad is set and the screen is not marked as
     * running.
     */
    void updateGridVisibility() {
        if (!isRunning && needGalleryLoad) {
            setGridVisible(true);
        } else {
            setGridVisible(false);
        }
    }

    /**
     * Tears down transient state on leaving: it stops recording and countdowns, releases the lock,
     * drops the screen-on flag, turns off the flash and pauses the camera unless the one-shot keep
     * flag is set.
     */
    @Override
    protected void onFragmentInvisible(FragmentHost host) {
        onInvisibleHook();

        if (getActivity() == null) {
            return;
        }

        // When the panel is open during a recording, the press is released and the bar reset with
        // code 1003 so the recording ends.
        if (isEffectPanelOpen() && isRecording) {
            isBlockedAnim = false;
            bottomBarController.pressUp();
            bottomBarController.reset(1003);
        }

        Logger.i(TAG, "onFragmentInvisible");
        setCapturing(false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (countdownTimer != null) {
            isCountingDown = false;
            countdownTimer.stop();
        }

        if (needHideOnInvisible) {
            handleEffectBack();
        }
        setFlashEnabled(false);

        // Each keep flag covers one hide only; it is cleared here so the next hide behaves
        // normally.
        if (!keepCameraOnHide) {
            pauseCameraCore();
        } else {
            keepCameraOnHide = false;
        }

        if (keepButtonsOnHide) {
            keepButtonsOnHide = false;
        } else {
            hideEffectButtons();
        }
        photoSaveController.restorePreview();
        bottomBarController.hide();

        // Turns the flash off again after 100 ms, covering a flash request still in flight from a
        // capture.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFlashEnabled(false);
            }
        }, 100L);

        super.onFragmentInvisible(host);
    }

    /**
     * Dispatches results from the screens this fragment opened. All codes then show any pending
     * upgrade and reach the superclass.
     */
    @Override
    public void onFragmentResult(int fragmentCode, int resultCode, Bundle newBundle, Bundle backBundle) {

        if (108 == fragmentCode) {
            if (upgradeController != null) {
                upgradeController.installFromBundle(newBundle, backBundle);
            }
        } else if (fragmentCode == FRAGMENT_CODE_1 || fragmentCode == FRAGMENT_CODE_3) {
            resetTakePictureFlag();
            refreshGridFromManager();
            bottomBarController.endRecording();
        } else if (fragmentCode == FRAGMENT_CODE_2 || fragmentCode == FRAGMENT_CODE_4) {
            resetTakePictureFlag();
        } else if (FRAGMENT_CODE_12 == fragmentCode) {
            permissionPending = false;
        } else if (REQUEST_CODE_1001 == fragmentCode) {
            if (Activity.RESULT_OK == resultCode) {
                pauseCameraCore();
            } else {
                refreshGridFromManager();
            }
        } else if (FRAGMENT_CODE_5 == fragmentCode) {
            resetTakePictureFlag();
            volumeKeyBlocked = false;
        }

        if (fragmentCode == FRAGMENT_CODE_1 || fragmentCode == FRAGMENT_CODE_5) {
            refreshPreviewFrame();
        }

        if (upgradeController != null) {
            upgradeController.showPendingUpgrade();
        }

        if (fragmentCode == FRAGMENT_CODE_1 || fragmentCode == FRAGMENT_CODE_3) {
            checkTakePictureGuide();
        } else if (fragmentCode == 292) {
            if (-1 == resultCode) {
                PermissionManager.openAppSettings(getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("permission", "mic");
                StatsReporter.reportParams("click_allow_own_popup", params,
                        new ReportChannel[]{ReportChannel.TOUTIAO});
            }
            permissionController.dialogShowing = false;
        } else if (fragmentCode == 100) {
            new UpgradePromptHelper().scheduleUpgradePrompt(mainHandler, this);
        }
        super.onFragmentResult(fragmentCode, resultCode, newBundle, backBundle);
    }

    @Override
    public void onChildDetached() {
        super.onChildDetached();
    }

    /**
     * Besides the base lock, the setting panel is hidden while actions are forbidden.
     */
    @Override
    protected void forbidAllAction() {
        super.forbidAllAction();
        cameraSettingController.onHide();
    }

    /**
     * Returns the screen to idle: it hides the countdown digit, clears the recording and
     * volume-held flags, resets the shutter and stops any countdown timer.
     */
    @Override
    protected void recoverAllAction() {
        super.recoverAllAction();
        cameraSettingController.onDestroy();

        timeLapseNumberText.setVisibility(View.INVISIBLE);
        isRecording = false;
        volumeHeld = false;
        bottomBarController.showAndReset();
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    /**
     * Shows up to three shape-parameter bars and sets their progress from values. values must have
     * at least three entries, because every bar is set from it. Example: a count of 2 shows bars
     * one and two and hides the third; a count of 0 hides all of them.
     */
    void showShapeParams(int paramCount, int[] values) {
        if (paramCount > 0 && paramSeekBars == null) {
            paramSeekBars = new SeekBar[3];
            paramValueTexts = new TextView[3];
            rootView.findViewById(R.id.vs_shape_change_param).setVisibility(View.VISIBLE);
            paramSeekBars[0] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value1);
            paramSeekBars[1] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value2);
            paramSeekBars[2] = (SeekBar) rootView.findViewById(R.id.sb_change_param_value3);
            paramValueTexts[0] = (TextView) rootView.findViewById(R.id.change_param_value1_txt);
            for (int i = 0; i < 3; i++) {
                paramSeekBars[i].setMax(MAX_SEEK_PROGRESS);
                paramSeekBars[i].setOnSeekBarChangeListener(new ParamSeekListener());
            }
        }
        if (paramSeekBars != null) {
            for (int i = 0; i < 3; i++) {
                if (paramCount <= 0 && paramSeekBars != null || paramCount > 0 && i + 1 > paramCount) {
                    paramSeekBars[i].setVisibility(View.GONE);
                } else if (paramCount > 0 && i + 1 <= paramCount) {
                    paramSeekBars[i].setVisibility(View.VISIBLE);
                }
                if (paramSeekBars != null) {
                    if (paramSeekBars[i] instanceof VerticalSeekBar) {
                        ((VerticalSeekBar) paramSeekBars[i]).setProgressCompat(values[i]);
                    } else {
                        paramSeekBars[i].setProgress(values[i]);
                    }
                }
            }
        }
    }

    /**
     * When the second bar is hidden there is one parameter, taken from the changed progress.
     * Otherwise all three bars are read and the first value is echoed in its label.
     */
    void onParamSeekChanged(int progress) {
        if (paramSeekBars[1].getVisibility() != View.VISIBLE) {
            deformFilter.setParamA(progress);
        } else {
            paramValueTexts[0].setText("value: " + paramSeekBars[0].getProgress());
            deformFilter.setParams(paramSeekBars[0].getProgress(), paramSeekBars[1].getProgress(),
                    paramSeekBars[2].getProgress());
        }
    }

    /**
     * Picks themed icons for the new ratio: black for square, and for 3:4 on a notched display. It
     * then announces whether the preview is full screen and shows the bottom mask only for ratio
     * 0.
     */
    @Override
    public void updatePreviewLayout() {
        super.updatePreviewLayout();
        boolean isSquare = cameraRatio == 2;
        boolean isThreeFour = cameraRatio == 1;
        boolean useBlackTheme = isSquare || isThreeFour && shutterUsed;
        if (effectController != null) {
            effectController.onCameraRatioChanged(cameraRatio);
        }
        switchCameraButton.setBackgroundResource(useBlackTheme ? R.drawable.camera_switch_btn_black
                : R.drawable.camera_switch_btn);
        if (cameraSettingController != null) {
            cameraSettingController.onSizeChanged(2,
                    useBlackTheme ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }
        openGalleryButton.setBackgroundResource(useBlackTheme ? R.drawable.btn_album_black
                : R.drawable.btn_album);
        galleryPreviewLayout.setBackgroundResource(useBlackTheme ? R.drawable.bg_picture_preview_black
                : R.drawable.bg_picture_preview);
        FullScreenEvent fullScreenEvent = new FullScreenEvent();
        fullScreenEvent.isFullScreen = cameraRatio == 0;
        EventBus.getInstance().post(fullScreenEvent);
        bottomBarController.setClickEnabled(cameraRatio);
        if (cameraRatio == 0) {
            bottomMaskView.setVisibility(View.VISIBLE);
        } else {
            bottomMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the grid; the returned flag saying whether the label changed is not needed here.
     */
    @Override
    public void setPreviewSize(int ratio, int gridSize) {
        changeGridRatio(ratio, gridSize);
    }

    /**
     * Returns true when the ratio label changed. A grid whose id is -1 gets the green setting
     * icon; others get the themed icon. Position 3 reads "1:1" here, while getRatioLabel gives it
     * a different label.
     */
    private boolean changeGridRatio(int cameraType, int gridRadioType) {
        String prevText = getRatioForPosition(cameraType, gridType);
        gridType = gridRadioType;
        GridStruct gridInfo = GridFactory.getGrid(gridRadioType);
        ratioText = getRatioForPosition(cameraType, gridRadioType);
        boolean bGridEnabled = gridInfo.getId() == -1;

        applyGrid(gridInfo);

        if (bGridEnabled) {
            cameraSettingController.onSizeChanged(2, R.drawable.camera_setting_green);
        } else {
            boolean displayWithBlackTheme = cameraRatio == 2 || cameraRatio == 1 && shutterUsed;
            cameraSettingController.onSizeChanged(2,
                    displayWithBlackTheme ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }
        return !ratioText.equals(prevText);
    }

    void applyGrid(GridStruct grid) {
        applyGridStruct(grid, true);
    }

    /**
     * Sets the ratio without saving it and maps grid id -1 to cameraState 1, the round layout that
     * faceListener corrects for. With refresh, the grid also goes to the shared manager and the
     * grid row visibility is re-evaluated.
     */
    void applyGridStruct(GridStruct gridStruct, boolean refresh) {
        setCameraRatio(gridStruct.getStyle(), false);
        int newCameraState = gridStruct.getId() == -1 ? 1 : 0;
        if (cameraState != newCameraState) {
            cameraState = newCameraState;
        }
        if (refresh) {
            GridCameraManager.getInstance().setGridStruct(gridStruct);
            bottomBarController.setButtonStatus(0);
            bottomBarController.setRecordDuration(10000.0F);
            updateGridVisibility();
        } else {
            bottomBarController.setButtonStatus(0);
            bottomBarController.setRecordDuration(10000.0F);
        }
        gridStatusView.setVisibility(View.VISIBLE);
        gridStatusView.update(cameraRatio);
    }

    /**
     * A real ratio change disables the shutter until the camera is ready again. The grid overlay
     * is resized for the new ratio in every case.
     */
    @Override
    protected void setCameraRatio(int newRatio, boolean save) {
        if (cameraRatio != newRatio) {
            setShutterEnabled(false);
        }
        super.setCameraRatio(newRatio, save);
        updateGridLayoutParams();
    }

    public void setShutterEnabled(boolean enable) {
        bottomBarController.setUpClickEnabled(enable);
    }

    void refreshGridFromManager() {
        applyGrid(GridCameraManager.getInstance().getGridStruct());
    }

    /**
     * Opening the filter panel opens the setting panel, shrinks the bottom bar and hides the
     * effect bar, and sets the flag that back handling uses to expand the bar again.
     */
    @Override
    public void onFilterShown() {
        super.onFilterShown();
        cameraSettingController.onOpenSettings();
        touchBlockedFlag = true;
        bottomBarController.animateShrink();
        if (effectController != null) {
            effectController.hideBar();
        }
    }

    @Override
    public void onShowFilter() {
        super.onShowFilter();
    }

    /**
     * While recording, the base hide is skipped so the recording controls stay as they are.
     */
    @Override
    public void onFilterHidden() {
        if (effectController != null) {
            effectController.tryHidePanelQuietly();
        }
        if (!isRecording) {
            super.onFilterHidden();
        }
    }

    @Override
    public void onHidePanel() {
        if (isEffectPanelShowing()) {
            cameraSettingController.onReset();
        }
        super.onHidePanel();
    }

    /**
     * Expands the bottom bar once if the filter panel shrank it, then returns whether the base
     * class handled the back press.
     */
    @Override
    protected boolean handleBackPressed() {
        if (touchBlockedFlag) {
            touchBlockedFlag = false;
            panelClosedFlag = true;
            bottomBarController.animateExpand();
        }
        return super.handleBackPressed();
    }

    /**
     * Marks the posture toggle and closes the open panel through the back path.
     */
    @Override
    public void onFilterRequested() {
        PostureStatistics.setPostureToggle(true);
        handleBackPressed();
    }

    @Override
    protected boolean handleEffectBack() {
        if (touchBlockedFlag) {
            touchBlockedFlag = false;
            panelClosedFlag = true;
            bottomBarController.animateExpand();
        }
        return super.handleEffectBack();
    }

    @Override
    public void onPanelEvent(int event, boolean showing) {
        super.onPanelEvent(event, showing);
    }

    /**
     * The setting panel's filter entry follows the grid row's visibility.
     */
    private void setGridVisible(boolean visible) {
        if (visible) {
            multiGridLayout.setVisibility(View.VISIBLE);
        } else {
            multiGridLayout.setVisibility(View.GONE);
        }
        cameraSettingController.setFilterVisible(visible);
    }

    /**
     * The checks run in order. A capture lock, blocked volume keys with no pending dialog, or the
     * blocked flag swallow the event. An invisible screen or a blocking subclass hands it to the
     * base class. A countdown, a held volume key, or a recording with the panel closed also
     * swallow it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (uiLocked) {
            return true;
        }

        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode)
                && volumeKeyBlocked && dialogHolder.getDialog() == null) {
            return true;
        }
        if (keyBlockedFlag) {
            return true;
        }
        if (!isStateVisible()) {
            return super.onKeyDown(keyCode, event);
        }
        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) && isKeyEventBlocked()) {
            return super.onKeyDown(keyCode, event);
        }

        if (isCountingDown) {
            return true;
        }

        if (volumeHeld) {
            return true;
        }

        if (isRecording && !isEffectPanelOpen()) {
            return true;
        }

        // With the panel open, volume and back keys stop an ongoing recording by releasing the
        // shutter press.
        if ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode
                || KeyEvent.KEYCODE_BACK == keyCode) && isRecording && isEffectPanelOpen()) {
            bottomBarController.pressUp();
            return true;
        }

        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            cameraSettingController.onKeyDown(keyCode, event);

            // A volume key acts as the shutter: it locks both source labels to the volume key and
            // either starts recording (panel open) or presses the shutter. volumeHeld blocks key
            // repeats until onKeyUp.
            if (!volumeKeyBlocked && !permissionController.dialogShowing) {
                volumeHeld = true;
                pictureCaptureWay = "click_volumn";
                pictureWayLocked = true;
                volumeOrBlankTriggerSource = "click_volumn";
                triggerLocked = true;

                if (isEffectPanelOpen()) {
                    shutterClick();
                } else {
                    bottomBarController.pressDown();
                }
                return true;
            }
        } else if (KeyEvent.KEYCODE_BACK == keyCode && cameraSettingController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releasing a held volume key cancels the shutter press that onKeyDown started.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (uiLocked) {
            return true;
        }

        if (!isStateVisible()) {
            return super.onKeyUp(keyCode, event);
        }
        if (volumeHeld) {
            volumeHeld = false;
            bottomBarController.cancelPress();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Setting type 7 always turns on the flash. Setting type 6 does so only on the back camera.
     */
    private void updateCameraMode() {
        if (!isFrontCameraOn() && cameraSettingController.isTypeShowing(6)
                || cameraSettingController.isTypeShowing(7)) {
            setFlashEnabled(true);
        }
    }

    /**
     * Prepares lighting, then captures after 500 ms with actions forbidden. In HQ mode, type 7
     * uses the flash, and type 6 uses the flash on the back camera and the screen on the front
     * camera. Otherwise the back camera always uses the flash, and the front camera uses the
     * screen unless type 7 is set.
     */
    void startCaptureFlow() {
        boolean switchCamera = canUseHqPicture() || shouldForceFrontCamera();
        boolean screenFlash = false;
        if (switchCamera) {
            if (cameraSettingController.isTypeShowing(7)) {
                setFlashEnabled(true);
            } else if (cameraSettingController.isTypeShowing(6)) {
                if (!isFrontCameraOn()) {
                    setFlashEnabled(true);
                } else {
                    screenFlash = true;
                }
            }
        } else if (!isFrontCameraOn()) {
            setFlashEnabled(true);
        } else if (!cameraSettingController.isTypeShowing(7) && isFrontCameraOn()) {
            screenFlash = true;
        }
        // front camera without hardware flash: light the screen white instead
        if (screenFlash) {
            frontLightView.setBackgroundColor(-1);
            ScreenFlashHelper.show(frontLightView, getActivity(), mainHandler);
            hideSettingRunnable.run();
        }

        forbidAllAction();
        final boolean finalSwitchCamera = switchCamera;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    takePicture(null);
                    // The white overlay is hidden right after the capture request, except for an
                    // HQ front-camera capture with setting type 6. That overlay stays up until the
                    // frame-rendered listener hides it.
                    if (!finalSwitchCamera || !isFrontCameraOn() || !cameraSettingController.isTypeShowing(6)) {
                        ScreenFlashHelper.hide(frontLightView, getActivity());
                    }
                }
            }
        }, 500L);
    }

    /**
     * Touch down on the preview. Open panels close first; with touch capture (setting type 4) the
     * press either toggles recording with the panel open or presses the shutter with the blank-tap
     * source locked.
     */
    @Override
    protected void onGestureStart() {
        if (isCountingDown) {
            return;
        }
        PostureStatistics.setPostureToggle(false);

        handleBackPressed();

        if (cameraSettingController.isTypeShowing(4) && isEffectPanelOpen()) {
            if (isRecording) {
                bottomBarController.pressUp();
            } else {
                shutterClick();
            }
            return;
        }
        if (cameraSettingController.isTypeShowing(4)) {
            volumeOrBlankTriggerSource = "click_blank";
            triggerLocked = true;

            pictureCaptureWay = "click_blank";
            pictureWayLocked = true;

            bottomBarController.pressDown();
        }
    }

    /**
     * Lifting the finger during a touch recording cancels the press, unless a volume key holds it.
     */
    @Override
    protected void onGestureActionUp() {
        if (cameraSettingController.isTypeShowing(4) && !volumeHeld && isRecording) {
            bottomBarController.cancelPress();
        }
    }

    @Override
    public int getCurrentMode() {
        return cameraRatio;
    }

    /**
     * Fades the controls from 1 to 0 over 500 ms, then hides them and restores full alpha. The
     * controls are therefore hidden, not transparent, once the fade ends.
     */
    protected void startFadeAnimation() {
        fadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeAnimator.setDuration(500L).start();
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getActivity() != null) {
                    setButtonsAlpha((Float) animation.getAnimatedValue());
                }
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() == null) {
                    return;
                }
                hideEffectButtons();
                setButtonsAlpha(1f);
            }
        });
    }

    /**
     * Lets the upgrade controller act on push data in the arguments on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        keepCameraOnHide = false;

        if (upgradeController != null) {
            upgradeController.handlePushBundle(getArguments());
        }
    }

    /**
     * In auto-save mode the photo is saved in place, or the dim is undone if the screen is already
     * hidden. Otherwise the decorate screen opens with the capture metadata. A prepared fragment
     * from the HQ path is reused, with a bottom animation, instead of a new class instance.
     */
    private void launchPictureEdit(PictureDecorateFragment picture) {
        if (photoSaveController.isAutoSave()) {
            if (!isStateVisible()) {
                photoSaveController.restorePreview();
                return;
            }
            photoSaveController.saveBitmap(phoneOrigDegrees, phoneDirection);
            return;
        }
        isRunning = false;
        Bundle bundle = new Bundle();

        bundle.putInt("send_type", switchState);
        bundle.putInt("send_exit", sendExit);
        bundle.putInt("phoneDirection", phoneDirection);
        bundle.putInt("phoneOrigDegress", phoneOrigDegrees);
        bundle.putInt("camera_ratio", cameraRatio);
        bundle.putString("face_mode_name", faceModeName);
        bundle.putString("face_mode_level", String.valueOf(faceModeLevel));
        bundle.putBoolean("come_from_multi_camera", true);
        bundle.putFloat("content_ratio", fuCameraView.getPictureRatio());
        bundle.putBoolean("with_bottom_animation", picture != null);
        bundle.putLong("gen_picture_duration", genPictureDuration);

        // switchState 0 uses request code 2 and passes talkerId; any other value uses code 1.
        // onFragmentResult handles both.
        if (switchState == 0) {
            bundle.putString("talkerId", talkerId);
            if (picture == null) {
                startFragmentForResult(2, PictureDecorateFragment.class, bundle);
            } else {
                startFragmentForResult(2, picture, bundle);
            }
        } else if (picture == null) {
            startFragmentForResult(1, PictureDecorateFragment.class, bundle);
        } else {
            startFragmentForResult(1, picture, bundle);
        }
    }

    /**
     * Same icon rule as changeGridRatio, and the setting panel also marks the selected grid type.
     */
    private void applyGridSelection(int gridType) {
        GridStruct gridInfo = GridFactory.getGrid(gridType);
        boolean bGridEnabled = gridInfo.getId() == -1;

        applyGrid(gridInfo);
        cameraSettingController.onTypeSelected(gridType);

        if (bGridEnabled) {
            cameraSettingController.onSizeChanged(2, R.drawable.camera_setting_green);
        } else {
            boolean displayWithBlackTheme = cameraRatio == 2 || cameraRatio == 1 && shutterUsed;
            cameraSettingController.onSizeChanged(2,
                    displayWithBlackTheme ? R.drawable.camera_setting_black : R.drawable.camera_setting);
        }
    }

    /**
     * Routes a tagged deep link: "filter" goes to the effect controller and "camera" to
     * handleCameraBundle. A null payload and the "looks" and "pose" tags do nothing.
     */
    public void handleCameraEvent(String tag, Bundle payload) {
        if (payload == null) {
            return;
        }
        if ("looks".equals(tag)) {
            return;
        }
        if ("filter".equals(tag)) {
            if (effectController != null) {
                effectController.onDeepLink(tag, payload);
            }
        } else if (!"pose".equals(tag) && "camera".equals(tag)) {
            handleCameraBundle(payload);
        }
    }

    /**
     * Filter switching by slide is allowed only when the screen is not marked as running. When it
     * happens the intro flag 20197 is set and the switch is reported.
     */
    @Override
    protected void onGestureLongPress() {
        if (isRunning) {
            slideSwitchEnabled = false;
        } else {
            slideSwitchEnabled = true;
        }
        super.onGestureLongPress();
        if (cameraSettingController.isTouchConsumed()) {
            return;
        }
        if (slideSwitchEnabled && !isRecording) {
            onFilterRequested();
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20197, 1);
            StatsReporter.sendEvent("switch_filter_with_slide", ReportChannel.TOUTIAO);
        }
    }

    /**
     * Same gate as the long press, but it opens the filter view instead of requesting the filter.
     */
    @Override
    protected void onGestureDoubleTap() {
        if (isRunning) {
            slideSwitchEnabled = false;
        } else {
            slideSwitchEnabled = true;
        }
        super.onGestureDoubleTap();
        if (cameraSettingController.isTouchConsumed()) {
            return;
        }
        if (slideSwitchEnabled && !isRecording) {
            onShowFilter();
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20197, 1);
            StatsReporter.sendEvent("switch_filter_with_slide", ReportChannel.TOUTIAO);
        }
    }

    /**
     * Stores the tick as the saved timestamp unless the result is a clear.
     */
    @Override
    protected void onDurationResult(long tickTime, boolean clear) {
        super.onDurationResult(tickTime, clear);
        if (!clear) {
            MiscUtil.setSavedTimestamp(tickTime);
        }
    }

    @Override
    protected void updateDuration(long currentTick) {
        super.updateDuration(currentTick);
    }

    @Override
    protected void allowPermissionPrompt() {
        super.allowPermissionPrompt();
    }

    /**
     * Always re-enables the shutter first, then makes a BaseActivity host intercept touches while
     * capturing is true. uiLocked mirrors the argument for the key handlers.
     */
    protected void setCapturing(boolean capturing) {
        setShutterEnabled(true);
        BaseActivity baseActivity;
        if (getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
        } else {
            baseActivity = null;
        }
        if (baseActivity != null) {
            baseActivity.setInterceptTouchEvent(capturing, this);
        }
        uiLocked = capturing;
    }

    /**
     * The H5 entry is not allowed to bring the other buttons back during a recording.
     */
    @Override
    protected void showH5Button() {
        super.showH5Button();
        if (isRecording) {
            hideEffectButtons();
        }
    }

    /**
     * Shared with the upgrade callback: a prompt may appear only when no permission request is
     * pending and the screen is visible.
     */
    private boolean canAcceptShutter() {
        return !permissionPending && isStateVisible();
    }

    /**
     * Turns off the torch, restarts the preview and brings all controls back. A running fade is
     * cancelled so its end listener cannot hide them again.
     */
    void releaseCameraState() {
        if (fuCameraView != null) {
            CameraViewHelper.Companion.setTorch(fuCameraView, false);
            CameraViewHelper.Companion.startPreview(fuCameraView);
        }

        bottomBarController.showAndReset();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        showEffectButtons();
        bottomBarController.setVisibility(View.VISIBLE);
        isRecording = false;
    }

    private void reportLongVideoStart() {
        StatsReporter.reportJson("take_long_video", buildPageParams(2), ReportChannel.TOUTIAO);
    }

    private void reportLongVideoFinish() {
        StatsReporter.reportJson("take_long_video_finish", buildPageParams(2), ReportChannel.TOUTIAO);
    }

    void takePictureDirect() {
        takePicture(null);
    }

    /**
     * Each gate returns quietly: no first frame yet, a second tap within 800 ms, or the saver not
     * ready. After locking the UI it also gives up while recording, or when the shutter is not in
     * its pressed state.
     */
    void takePicture(final Runnable afterPicture) {
        if (!isPreviewReady()) {
            Logger.i(TAG, "take picture before first frame receive");
            return;
        }

        if (ClickUtils.isFastClick(800L)) {
            Logger.i(TAG, "fast click, return");
            return;
        }
        if (!photoSaveController.canSave()) {
            Logger.i(TAG, "fast canCaptureNextPhoto, return");
            return;
        }
        Logger.i(TAG, "take picture begin!");
        setCapturing(true);
        shutterTouched = false;
        if (isRecording) {
            setCapturing(false);
            Logger.i(TAG, "take picture videoRecorded");
            return;
        }
        if (!bottomBarController.isPressed()) {
            setCapturing(false);
            Logger.i(TAG, "take picture is not clickable, skip");
            return;
        }
        PostureStatistics.setPostureToggle(false);

        // In edit mode an open panel is closed before capture and refreshed later through
        // pendingPosture. Auto-save keeps the panel as it is.
        if (!photoSaveController.isAutoSave() && handleBackPressed()) {
            pendingPosture = true;
        }

        setShutterEnabled(false);

        // Runs on the main handler after the shutter has been disabled. It prepares the render,
        // then hands a capture action to the camera view, whose listener delivers the frame.
        final Runnable takePictureTask = new Runnable() {
            @Override
            public void run() {
                if (fuCameraView == null) {
                    setCapturing(false);
                    Logger.i(TAG, "gpuimageview is null!");
                    return;
                }
                if (photoSaveController.isAutoSave()) {
                    photoSaveController.dimPreview();
                    Logger.i(TAG, "startFastPhoto!");
                }

                takePictureFilterState = getCurrentIso();

                // The capture counter stops growing at 7: values up to 6 are incremented.
                // checkTakePictureGuide reads it.
                int photoCount = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20117, 0);
                if (photoCount <= 6) {
                    AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20117, photoCount + 1);
                }

                TakePicAndVideoCountData.incrementPicCount(AppCore.getInstance().getVersion());

                cameraSettingController.setRatioVisible(false);
                final long startTime = System.currentTimeMillis();
                Logger.i(TAG, "take picture processing!");

                final boolean useHqPicture = canUseHqPicture() || shouldForceFrontCamera();

                // The acne-spot setting, on by default, switches rendering on or off for this
                // capture.
                boolean acneEnabled = "true".equals(AppCore.getInstance().getConfigStoreImpl()
                        .getString("sys_setting_acne_spot", "true"));
                fuCameraView.getFuCameraCore().getRenderConfig().setRenderingEnabled(acneEnabled);
                forbidAllAction();
                if (animationHelper != null) {
                    animationHelper.startFlashAnimation(captureAnimView);
                }
                if (effectController != null) {
                    effectController.setPostureVisible(false);
                }

                PictureDecorateFragment picture = null;

                // HQ capture enlarges the output by the per-device padding from the compat config
                RenderFactory offscreenFactory = useHqPicture ? new RenderFactory() {
                    @Override
                    public int[] generateTextureIds(RenderFactory.RenderParams params) {
                        Map sizeMap = CompatConfig.cameraInfo.getHdPicResizeInfo();
                        if (sizeMap != null) {
                            // The lookup key is params.left and params.top joined by "x". Example:
                            // key "1080x1920" mapped to (16, 24) returns {-16, -24, 1112, 1968}. A
                            // missing map or entry returns null.
                            Point changedSize = (Point) sizeMap.get(params.left + "x" + params.top);
                            if (changedSize != null) {
                                return new int[]{-changedSize.x, -changedSize.y,
                                        params.left + changedSize.x * 2, params.top + changedSize.y * 2};
                            }
                        }
                        return null;
                    }

                    @Override
                    public FrameRender createFrameRender(RenderFactory.RenderParams params) {
                        return null;
                    }

                    @Override
                    public FrameRender createOffscreenRender(RenderFactory.RenderParams params) {
                        return null;
                    }
                } : null;
                AnimationTransition.AnimationListener animationListener;

                // The HQ path prepares the decorate fragment up front and lets the capture
                // transition fade the controls. keepButtonsOnHide then stops onFragmentInvisible
                // from hiding them a second time.
                if (useHqPicture) {
                    keepButtonsOnHide = true;
                    picture = new PictureDecorateFragment();
                    animationListener = new AnimationTransition.AnimationListener() {
                        @Override
                        public void onAnimationProgress(final float progress) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setButtonsAlpha(1.f - progress);
                                }
                            });
                        }

                        @Override
                        public void onAnimationEnd() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideEffectButtons();
                                    setButtonsAlpha(1.f);
                                }
                            });
                        }

                        @Override
                        public void onAnimationStart() {
                        }
                    };
                } else {
                    animationListener = null;
                }
                final PictureDecorateFragment finalPicture = picture;
                // onFrame carries the captured frame and the elapsed time. onReady sends a null
                // frame, which onPictureGenerated treats as a cancelled capture.
                RenderView.FrameListener frameListener = new RenderView.FrameListener() {
                    @Override
                    public void onFrame(FrameSupplier frameSupplier) {
                        genPictureDuration = System.currentTimeMillis() - startTime;
                        onPictureGenerated(afterPicture, useHqPicture, frameSupplier, finalPicture);
                        Logger.d(TAG, " mGenePicDuration = " + genPictureDuration);
                    }

                    @Override
                    public void onReady() {
                        onPictureGenerated(afterPicture, useHqPicture, null, null);
                    }
                };

                // Mode 1 with the offscreen factory for HQ, mode 0 with no factory otherwise. For
                // HQ, the prepared fragment and the fade listener are added as transition outputs.
                CaptureAction action = new CaptureAction(useHqPicture ? 1 : 0, offscreenFactory, frameListener);
                if (useHqPicture) {
                    List<AnimationTransition.AnimationListener> listeners = action.getOutputs();
                    listeners.add(picture);
                    listeners.add(animationListener);
                }
                CameraViewHelper.Companion.setCaptionAction(fuCameraView, action);
            }
        };

        mainHandler.post(takePictureTask);
    }

    /**
     * A null frame clears the cache and returns the screen to idle. Otherwise the frame is cached,
     * capture stats are recorded and onPictureReady runs with the detector's values. Reporting
     * runs on the low-priority executor, and in auto-save mode the shutter stays disabled until
     * the save callback.
     */
    private void onPictureGenerated(Runnable callback, boolean useHqPicture, FrameSupplier frame, PictureDecorateFragment pic) {
        if (frame == null) {
            FrameCache.getInstance().clear();
            setCapturing(false);
            recoverAllAction();
            photoSaveController.restorePreview();
            return;
        }

        FrameCache.getInstance().put(frame);
        CameraFeatures.init(frame.getWidth(), frame.getHeight());
        CameraFeatures.recordCapture(useHqPicture, genPictureDuration, CameraViewHelper.Companion.getCamera(fuCameraView));

        onPictureReady(null, directionDetector.getDirection(), directionDetector.getLastAngle(),
                getCurrentFilterName(), getCurrentFilterLevel(), pic);
        pictureTaken = true;
        pictureWayLocked = false;
        triggerLocked = false;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                reportTakePicture();
                FrameReporter.getInstance().restart(buildPageParams(1));
            }
        }, "reportTakePicture", ExecutorType.LOW);
        if (callback != null) {
            mainHandler.post(callback);
        }
        setCapturing(false);
        if (photoSaveController.isAutoSave()) {
            setShutterEnabled(false);
        }
    }

    /**
     * All conditions must hold for HQ capture: not switched off by config, the SDK version from
     * the compat config greater than 0 and accepted by shouldEnableFeature, a supported device,
     * ZSL enabled on the active camera, not a low-end device, and HQ video capture disabled.
     */
    protected boolean canUseHqPicture() {
        CameraSettings settings = CameraViewHelper.Companion.getCameraState(fuCameraView);
        int sdkVersion = CompatConfig.cameraInfo.hqSdkVersion;

        boolean sdkLimit = shouldEnableFeature(sdkVersion);
        boolean deviceSupported = SdkUtils.isDeviceSupported(getActivity());
        boolean hqSupported = settings != null && settings.zslEnabled;
        boolean lowendLimit = LowEndDetector.isLowEndDevice(getActivity());
        boolean enableTakePictureForVideo = CameraFeatures.isHqVideoEnabled();

        boolean closeLimit = AppCore.getInstance().getConfigStoreImpl().getInt("sys.hqtakepicture.close", 0) == 1;
        return !closeLimit && sdkLimit && sdkVersion > 0 && deviceSupported && hqSupported && !lowendLimit
                && !enableTakePictureForVideo;
    }

    /**
     * Adds the capture way to the page params and sends take_picture. genPictureDuration goes back
     * to -1 only if adding the way succeeded.
     */
    void reportTakePicture() {
        String picCaptureWay = pictureCaptureWay;
        JSONObject params = buildPageParams(1);
        try {
            Logger.d(TAG, "toutiao, picCaptureWay: " + picCaptureWay);
            params.put("capture_way", picCaptureWay);
            genPictureDuration = -1L;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.w(TAG, e.toString());
        }
        StatsReporter.reportJson("take_picture", params, ReportChannel.TOUTIAO);
    }

    /**
     * Ignored while recording. Otherwise it locks the UI, forbids actions and creates a new timer
     * for each countdown, so countdownTick always counts down from seconds.
     */
    void startCountdown(int seconds) {
        if (isRecording) {
            return;
        }
        setCapturing(true);
        countdownSeconds = seconds;
        cameraSettingController.setRatioVisible(true);
        forbidAllAction();
        isCountingDown = true;
        countdownTimer = new TickTimer(Looper.getMainLooper(), countdownTick);
        countdownTimer.start(0L, 1000L);
    }

    /**
     * Before API 18 (Jelly Bean MR2) the guide is switched off and its intro flag 20030 set to 0.
     */
    void checkSdkVersionSupport() {
        boolean isSupportShutter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (!isSupportShutter) {
            showTakePictureGuide = false;
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20030, 0);
        }
    }

    /**
     * The guide shows while flag 20030 is on and more than one photo has been taken. Once the
     * counter passes 6 the flag is turned off permanently. Example: a count of 3 shows the guide;
     * a count of 7 turns it off.
     */
    void checkTakePictureGuide() {
        if (rootView == null) {
            return;
        }
        KeyConfigStorageBase storage = AppCore.getInstance().getLoginInfo().getIntroStore();
        boolean isOpen = storage.getInt(20030, 1) == 1;
        int guideShow = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20117, 0);
        if (guideShow > 6 && isOpen) {
            showTakePictureGuide = false;
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20030, 0);
        } else {
            showTakePictureGuide = isOpen && guideShow > 1;
        }
        if (!showTakePictureGuide) {
            return;
        }
    }

    /**
     * Empty name and level 0 when no face-mode filter is active. These are the values passed into
     * onPictureReady.
     */
    private String getCurrentFilterName() {
        FaceModeFilter faceModeFilter = this.faceLevelController;
        if (faceModeFilter == null) {
            return "";
        }
        return faceModeFilter.getFaceModeName();
    }

    private float getCurrentFilterLevel() {
        FaceModeFilter faceModeFilter = this.faceLevelController;
        if (faceModeFilter == null) {
            return 0f;
        }
        return faceModeFilter.getFaceModeLevel();
    }

    /**
     * Gathers the state for capture and recording reports. Setting types 1, 4 and 8 give the
     * boolean flags, type 3 gives both the beauty flag (non-zero) and the face count, and
     * auto-save gives "on" or "off".
     */
    private CameraReportHelper.CameraParams buildPhotoParams(int pageId) {
        CameraReportHelper.CameraParams params = new CameraReportHelper.CameraParams();
        params.directionMode = pageId;
        params.enableHdr = cameraSettingController.isTypeShowing(1);
        params.enableSticker = cameraSettingController.isTypeShowing(4);
        params.enableBeauty = cameraSettingController.getTypeState(3) != 0;
        params.resetLevel = (int) getCurrentFilterLevel();
        params.frontCamera = isFrontCameraOn();
        params.directionDetector = directionDetector;
        params.orientation = orientation;
        params.deviceName = ratioText;
        params.filterSetting = pictureCaptureWay;
        params.stickerSetting = volumeOrBlankTriggerSource;
        params.startTimeMs = cameraStartTime;
        params.resolution = getCameraScreenSize();
        params.filterConfig = faceLevelController;
        params.beautyInfo = takePictureFilterState;
        params.maxFaceCount = cameraSettingController.getTypeState(3);
        params.enableBeautyRender = cameraSettingController.isTypeShowing(8);
        params.beautyExtra = photoSaveController.isAutoSave() ? "on" : "off";

        // The makeup option reports "on" only when deletion is not disabled (default 0) and its
        // flag is enabled (default 1).
        boolean isMakeupDeleteDisabled = AppCore.getInstance().getConfigStoreImpl()
                .getInt("sys.disable.delete.makeup", 0) == 1;
        boolean isMakeupDeleteEnabled = AppCore.getInstance().getConfigStoreImpl()
                .getInt("sys.delete.makeup.flag", 1) == 1;

        if (!isMakeupDeleteDisabled && isMakeupDeleteEnabled) {
            params.beautyOption = "on";
        } else {
            params.beautyOption = "off";
        }
        return params;
    }

    /**
     * After the helper fills in the JSON, the two source labels are read back, so the helper may
     * rewrite the stored values.
     */
    @Override
    protected JSONObject buildPageParams(int pageId) {
        CameraReportHelper.CameraParams params = buildPhotoParams(pageId);
        CameraReportHelper.applyCameraParams(params);
        pictureCaptureWay = params.filterSetting;
        volumeOrBlankTriggerSource = params.stickerSetting;
        return params.reportJson;
    }

    /**
     * Touches are blocked while the setting panel shows its content.
     */
    @Override
    boolean isTouchBlocked() {
        return cameraSettingController.isSettingShowing();
    }

    /**
     * Skipped once the content is destroyed. Otherwise it refreshes the effect panel if a capture
     * closed it, and always clears the pending flag.
     */
    protected void resetTakePictureFlag() {
        if (isContentDestroyed()) {
            return;
        }
        if (pendingPosture && effectController != null) {
            effectController.refreshPanel();
        }
        pendingPosture = false;
    }

    @Override
    public void onLevelChanged(int index) {
        cameraSettingController.onTouchEnd();
        super.onLevelChanged(index);
    }

    @Override
    public void onPositionChanged(int start, int end) {
        applyDeformById(start, end);
    }

    private void disableTouchCapture() {
        cameraSettingController.setRatioVisible(false);
    }

    /**
     * On the back camera, detection runs every 500 ms.
     */
    protected void refreshPreviewFrame() {
        if (fuCameraView != null && !isFrontCameraOn()) {
            fuCameraView.getFuCameraCore().setDetectInterval(500);
        }
    }

    /**
     * The multi-grid option is offered only when isHqCaptureAvailable holds for the current
     * camera.
     */
    private void updateShutterState() {
        cameraSettingController.setMultiGridVisible(isHqCaptureAvailable());
    }

    /**
     * Fades the bottom bar over 300 ms and resets it at the end. The reset is skipped if the
     * fragment lost its activity or is being removed.
     */
    public void fadeOutView() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() != null && !isRemoving()) {
                    bottomBarController.showAndReset();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(300);
        bottomBarController.startAnimation(animation);
    }

    @Override
    public void onFlashStateChanged(boolean enabled) {
        syncCameraSettingState();
    }

    /**
     * The setting panel's toggle here switches auto-save, which decides whether captures are saved
     * in place or opened in the decorate screen.
     */
    @Override
    public void setRatioEnabled(boolean enabled) {
        if (photoSaveController != null) {
            photoSaveController.setAutoSave(enabled);
        }
    }

    /**
     * Reports the recording state to the setting panel.
     */
    @Override
    public boolean isGridVisible() {
        return isRecording;
    }

    /**
     * Reports whether the shutter was touched since the last picture; takePicture clears the flag.
     */
    @Override
    public boolean isRatioVisible() {
        return shutterTouched;
    }

    /**
     * Does nothing once storage is granted. A refusal records "refuse", or "no_longer_remind" with
     * an explanation dialog when the denial is permanent. A cancelled request is asked again with
     * the same callback.
     */
    private void requestStoragePermission() {
        if (PermissionUtils.hasPermissions(AppCore.getInstance().getContext(),
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Logger.i(TAG, "checkShowAudioPermission: already got storage permission");
            return;
        }

        final Activity activity = getActivity();
        if (activity != null) {
            final Map<String, String> values = new HashMap<>();
            values.put("permission", "storage");
            values.put("enter_from", "album");
            PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new ActionCallback() {
                        @Override
                        public void onComplete(boolean perSuccess) {
                            if (!perSuccess) {
                                values.put("click", "refuse");
                                if (PermissionUtils.isPermissionPermanentlyDenied(activity,
                                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    values.put("click", "no_longer_remind");
                                    showPermissionDialog(getActivity().getResources()
                                            .getString(R.string.str_open_sdcard_perm_request), "storage");
                                }
                            } else {
                                values.put("click", "allow");
                            }
                        }

                        @Override
                        public void onCancel() {
                            PermissionUtils.requestPermissions(getActivity(),
                                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this);
                        }
                    });
        }
    }

    @Override
    public boolean isH5Enabled() {
        return WebJsBridge.getInstance().hasEntries();
    }

    @Override
    protected void hideH5Button() {
        super.hideH5Button();
    }

    /**
     * The H5 entry is suppressed only while recording with the panel open.
     */
    @Override
    protected boolean isH5Suppressed() {
        return isEffectPanelOpen() && isRecording;
    }

    private void handleCameraBundle(Bundle bundle) {
    }

    /**
     * Label for a grid position. Camera type 1 maps 0 to 9:16, 1 to 3:4, and 2 and 3 to 1:1; every
     * other input gives 9:16.
     */
    private String getRatioForPosition(int cameraType, int position) {
        String result = "9:16";
        if (cameraType == 1) {
            switch (position) {
                case 0:
                    result = "9:16";
                    break;
                case 1:
                    result = "3:4";
                    break;
                case 2:
                    result = "1:1";
                    break;
                case 3:
                    result = "1:1";
                    break;
                default:
                    break;
            }
        } else if (cameraType == 0) {
            result = "9:16";
        }
        return result;
    }

    /**
     * Same mapping as getRatioForPosition, except that position 3 reads "Round". onCreate uses it
     * to seed ratioText.
     */
    private String getRatioLabel(int cameraType, int position) {
        String result = "9:16";
        if (cameraType == 1) {
            switch (position) {
                case 0:
                    result = "9:16";
                    break;
                case 1:
                    result = "3:4";
                    break;
                case 2:
                    result = "1:1";
                    break;
                case 3:
                    result = "Round";
                    break;
                default:
                    break;
            }
        } else if (cameraType == 0) {
            result = "9:16";
        }
        return result;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_camera_main;
    }

    public void onCameraReady() {
    }

    public void onInvisibleHook() {
    }

    @Override
    public void onShowPanel() {
    }

    /**
     * Returns false here, so every panel-open branch above applies only where an override returns
     * true.
     */
    @Override
    protected boolean isEffectPanelOpen() {
        return false;
    }

    @Override
    protected boolean shouldListenMessages() {
        return false;
    }

    public void onAttachHook() {
    }

    public void onDetachHook() {
    }

    protected boolean isKeyEventBlocked() {
        return false;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    /**
     * Feeds the phone-direction panel. Each angle change is written on the main thread, and -1
     * gets a separate message. The degree is stored for phoneDirectionClick to save.
     */
    class AngleChangeListener implements DirectionDetector.AngleListener {

        @Override
        public void onAngleChanged(final int angle) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    phoneDirectionText.setText(String.format(Locale.CHINA,
                            angle == -1 ? "角度不可识别，请反馈" : "手机旋转角度：%d", Integer.valueOf(angle)));
                    phoneDirectionDegree = angle;
                }
            });
        }
    }

    /**
     * Every progress change, from the user or from code, goes through onParamSeekChanged to the
     * deform filter. That includes the setProgress calls in showShapeParams.
     */
    class ParamSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            onParamSeekChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
