/*
 * Provides the shared base for the camera screen fragments, tying the camera preview layout, the
 * effect panel, the camera-switch button and a web entrance button to one camera-ratio value.
 * initView finds the views, builds the effect panel controller, installs the listeners and
 * registers for filter-switch events, which onDestroyView unregisters; most other methods use
 * those views, so they depend on initView having run first. Changing the ratio through
 * setCameraRatio redraws the background, resizes the GPU preview container and releases the camera
 * view. Taps pass through back handling, then custom handling, then focus or metering. A tap
 * gesture animates the switch button, and the camera toggles when that animation ends.
 */
package com.draletro.beauty.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.io.ActionThrottle;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModeFilter;
import com.lemon.faceu.plugin.camera.cute.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.misc.CameraScreenSize;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report2.StickerReporter;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.camera.controller.main.setting.SettingListener;
import com.draletro.beauty.camera.controller.main.shutter.ShutterButtonController;
import com.draletro.beauty.effect2.EffectFragment;
import com.draletro.beauty.effect2.EffectPanel;
import com.draletro.beauty.effect2.EffectPanelController;
import com.draletro.beauty.effect2.FilterTextView;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.update.FilterUpdateExecutor;
import com.draletro.beauty.view.CameraBgView;
import com.draletro.beauty.view.CameraFocusView;
import com.draletro.beauty.webjs.WebJSActivity;
import com.draletro.beauty.webjs.WebJsBridge;

import org.json.JSONObject;

public abstract class CameraFilterBase extends CuteCameraFragment
        implements EffectFragment.FragmentListener, EffectFragment.ActionListener {
    static final String TAG = "CameraFilterBase";
    /**
     * Converted from dp once when the class loads; the top margin is the preview's offset below
     * the top bar in ratio modes, and the bottom margin places the web entrance button above the
     * bottom bar.
     */
    public static final int topBarMarginPx = MiscUtil.dpToPxApp(64.0F);
    public static final int bottomBarMarginPx = MiscUtil.dpToPxApp(135.0F);
    public static final int defaultMarginPx = MiscUtil.dpToPxApp(64.0F);
    /**
     * Set in initView to half the status bar height, not half the screen width; it is zero before
     * then, and a zero value turns off the extra top offset in the 4:3 layout branches.
     */
    protected int halfScreenWidth;
    protected FragmentManager fragmentManager;
    protected CameraFocusView focusView;
    protected int retryCount = 0;
    protected String pendingText = "";
    /**
     * 0 means a full-screen preview, 1 means 4:3, and any other nonzero value is laid out 1:1; 2
     * is the other value handled explicitly in the size and touch logic.
     */
    protected int cameraRatio = 0;
    protected FaceModeFilter faceLevelController;
    protected SettingListener cameraSettingController;
    protected EffectPanel effectController;
    protected EffectsButton h5EntranceButton;
    public EffectsButton switchCameraButton;
    CameraBgView cameraBgView;
    protected FilterTextView filterNameView;
    protected View rootView2;
    private boolean h5Visible = false;
    /**
     * Set by hideH5Button and cleared by showH5Button; while set, icon loads and the
     * resource-ready callback leave the entrance button hidden.
     */
    private boolean h5Hidden = false;
    protected ShutterButtonController bottomBarController;

    protected CameraFilterBase() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            Intent intent = activity.getIntent();
            intent.getParcelableExtra("ad_play");
        }
    }

    /**
     * Attached to the switch button's scale animation in onGestureTapEnd, so the camera flips only
     * after the 50 ms pulse ends; the reported facing is read after toggleCamera returns.
     */
    Animation.AnimationListener switchAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            CameraFilterBase.this.toggleCamera();
            StickerReporter.reportPlaceholder(isFrontCameraOn() ? "front" : "rear", "double_click_screen");
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    /**
     * The icon tap toggles at once, with no animation, and is reported with a different source tag
     * from the gesture path.
     */
    EffectsButton.EffectClickListener switchClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onClickEffectButton() {
            CameraFilterBase.this.toggleCamera();
            StickerReporter.reportPlaceholder(isFrontCameraOn() ? "front" : "rear", "click_icon");
        }
    };

    @Override
    public void onFaceModeLevelChanged(int level) {
        Logger.d("CameraFilterBase", "onFaceModeLevelChanged  level:" + level);
        // The level is dropped when no face-mode filter is attached or face mode is off, so no
        // level is cached for later.
        if ((null == faceLevelController) || (!faceLevelController.isFaceModeEnabled())) {
            return;
        }
        faceLevelController.setFaceModeLevel(level);
    }


    @Override
    public void onHidePanel() {

    }

    @Override
    public void onShowFilter() {
    }

    @Override
    public void onFilterShown() {

    }

    @Override
    public void onFilterHidden() {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }


    @Override
    public void onItemSelected(FilterEffect filterEffect) {
        effectManager.applyEffect(filterEffect);
    }

    @Override
    public void onLevelChanged(int level) {
        effectManager.unloadEffect(level);
    }

    /**
     * Busy state comes only from isTouchBlocked, which returns false here unless a class in this
     * package overrides it.
     */
    @Override
    public boolean isBusy() {
        return isTouchBlocked();
    }

    @Override
    public void onPanelEvent(int clickBtnType, boolean isShowContent) {
        Logger.d("CameraFilterBase",
                "effectOrFilterBtnClick  clickBtnType:" + clickBtnType + ",isShowContent:" + isShowContent);
        // The entrance button is hidden while panel content is shown; when content closes,
        // showH5Button re-checks whether the button is enabled and not suppressed before showing
        // it.
        if (isShowContent) {
            hideH5Button();
        } else {
            showH5Button();
        }
    }

    protected void toggleCamera() {
        boolean willUseFront = !isFrontCameraOn();
        // The new facing is stored as 1 for front and 0 for rear in the intro store before
        // switching, so the saved value matches the requested camera even if the switch happens
        // later.
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20001, (willUseFront) ? 1 : 0);
        switchCamera(willUseFront);
    }

    protected void setCameraFacing(boolean front) {
        switchCamera(front);
    }

    /**
     * Builds a Glide target bound to the entrance button. On success it sets the drawable as the
     * background and, unless the button was hidden or suppressed in the meantime, shows it and
     * re-lays it out, because the width follows the drawable's aspect ratio. On failure it hides
     * the button. The click listener is installed even when the button is missing, since
     * setH5ClickListener checks for null itself.
     */
    private void initH5Entrance() {
        h5EntranceButton = (EffectsButton) rootView2.findViewById(R.id.h5_entrance_btn);
        if (h5EntranceButton != null) {
            h5IconTarget = new ViewTarget<EffectsButton, Drawable>(h5EntranceButton) {
                @Override
                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    h5EntranceButton.setBackgroundDrawable(resource);
                    if (!h5Hidden) {
                        if (isStateVisible() && !isH5Suppressed()) {
                            h5EntranceButton.setVisibility(View.VISIBLE);
                            layoutH5Button();
                        }
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    h5EntranceButton.setVisibility(View.GONE);
                }
            };
        }
        setH5ClickListener();
    }


    /**
     * Sets effectPanelHidden so later showH5Button calls keep the entrance button gone;
     * switchCameraButton is used without a null check, so initView must have found it.
     */
    protected void hideEffectButtons() {
        effectPanelHidden = true;
        if (effectController != null) {
            effectController.hideBar();
            effectController.setBarVisible(false);
        }
        switchCameraButton.setVisibility(View.GONE);
        if (h5EntranceButton != null) {
            h5EntranceButton.clearAnimation();
            h5EntranceButton.setVisibility(View.GONE);
        }
    }

    protected void setButtonsAlpha(float alpha) {
        if (effectController != null) {
            // The same alpha is passed to the panel as its slide ratio, fading the panel bar in
            // step with the buttons.
            effectController.setSlideRatio(alpha);
        }
        switchCameraButton.setAlpha(alpha);
        if (h5EntranceButton != null) {
            h5EntranceButton.setAlpha(alpha);
        }
    }

    protected void showEffectButtons() {
        effectPanelHidden = false;
        switchCameraButton.setVisibility(View.VISIBLE);
        // Each time the buttons are shown, the bridge advances to its next entry and a fresh icon
        // load is posted, so repeated show calls rotate through the entries.
        if (WebJsBridge.getInstance().hasEntries()) {
            WebJsBridge.getInstance().moveToNextEntry();
            loadH5Icon();
        }
        if (effectController != null) {
            effectController.showBar();
        }
    }

    CameraBgView.CameraBgAnimListener bgAnimListener = new CameraBgView.CameraBgAnimListener() {
        @Override
        public void onCameraBgAnimEnd() {
            // The camera is started only once the background transition animation finishes.
            CameraFilterBase.this.startCameraIfNeeded();
        }
    };

    /**
     * Does nothing when the ratio is unchanged. Otherwise it optionally persists the ratio to
     * config store key 25, then updates the background, the preview layout and the camera view in
     * that order. For example, going from 0 to 1 with save true stores 1, resizes the container to
     * 4:3 and calls releaseCameraView(true).
     */
    protected void setCameraRatio(int ratio, boolean save) {
        Logger.debugFormat(TAG, "update camera ratio %d", ratio);
        if (cameraRatio == ratio) {
            return;
        }
        cameraRatio = ratio;
        if (save) {
            AppCore.getInstance().getConfigStore().setInt(25, cameraRatio);
        }
        cameraBgView.changeCameraRatio(cameraRatio);
        updatePreviewLayout();
        releaseCameraView(true);
    }

    /**
     * Builds the preview container's size from cameraRatio. Ratio 0 fills the parent with no top
     * margin. Otherwise the height is the screen width times 4/3 or 1. For example, with a 1080 px
     * width, ratio 1 gives 1080x1440; if the status bar is 72 px (halfScreenWidth 36) and the top
     * bar margin is 192 px, the top margin becomes 228.
     */
    public void updatePreviewLayout() {
        RelativeLayout.LayoutParams videoModeLayoutParams;
        if (0 == cameraRatio) {
            videoModeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            // 1 is 4:3, anything else is 1:1
            double heightRatio = 1 == cameraRatio ? 4 / 3.0 : 1.0;
            final int screenWidth = MiscUtil.getScreenWidth();
            int screenHeight = (int) (screenWidth * heightRatio);
            videoModeLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            RelativeLayout.LayoutParams backupParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            // A 1:1 preview always sits below the top bar; a 4:3 preview is pushed down only when
            // the status-bar half height is known and nonzero.
            if (heightRatio == 1.0 || halfScreenWidth > 0) {
                videoModeLayoutParams.topMargin = topBarMarginPx + halfScreenWidth;
                backupParams.topMargin = topBarMarginPx + halfScreenWidth;
            }
        }
        // The chosen top margin is published through MiscUtil before the params are applied, and
        // getTouchPoint subtracts the same offset.
        MiscUtil.setPreviewTopMargin(videoModeLayoutParams.topMargin);
        gpuContainer.setLayoutParams(videoModeLayoutParams);
        // The entrance button is re-laid out for the new ratio only when the effect panel is not
        // covering the screen.
        if (!isEffectPanelShowing()) {
            showH5Button();
        }
    }

    private Target<Drawable> h5IconTarget;

    /**
     * Back handling queries this after closing the panel to decide whether the panel bar must be
     * hidden again.
     */
    protected abstract boolean isEffectPanelOpen();

    /**
     * True between hideEffectButtons and showEffectButtons; showH5Button reads it to keep the
     * entrance button gone.
     */
    protected boolean effectPanelHidden = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        Logger.i(TAG, "initView");
        // Computed first because the layout methods called later read it.
        halfScreenWidth = StatusBarHelper.getStatusBarHeight(getContext()) / 2;
        setRetainInstance(false);
        if ((null != getActivity())) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        fragmentManager = getChildFragmentManager();
        // Stored before initH5Entrance and the other view lookups, which all search this root.
        rootView2 = view;
        cameraBgView = (CameraBgView) rootView2.findViewById(R.id.view_camera_bg);
        if (cameraBgView != null) {
            cameraBgView.setCameraBgAnimLsn(bgAnimListener);
            // The background receives the ratio held at this point, which is 0 unless a subclass
            // set it earlier.
            cameraBgView.setCameraRatio(cameraRatio);
            cameraBgView.setOnNegativeBarListener(bgNegativeBarListener);
        }
        initH5Entrance();
        switchCameraButton = (EffectsButton) rootView2.findViewById(R.id.btn_switch_camera);
        if (switchCameraButton != null) {
            switchCameraButton.setOnClickEffectButtonListener(switchClickListener);
            switchCameraButton.setSelected(isFrontCameraOn());
        }
        focusView = (CameraFocusView) rootView2.findViewById(R.id.iv_focus_anim_view);
        filterNameView = (FilterTextView) rootView2.findViewById(R.id.tv_choose_filter_filter_name);
        // Created here without a null check in onCameraOpened, which calls start on it, so the
        // camera must not report opened before initView.
        effectController = new EffectPanelController();
        effectController.init(getActivity(), rootView2, cameraRatio, getChildFragmentManager());
        // Paired with the unregister call in onDestroyView so the listener does not outlive the
        // view.
        EventBus.getInstance().register("FilterSwitchEvent", filterSwitchEventListener);
    }

    /**
     * Whenever the background's filler bar changes height, the current ratio is re-sent to the
     * panel so it can reposition; the height argument itself is not forwarded.
     */
    private CameraBgView.OnNegativeBarListener bgNegativeBarListener = new CameraBgView.OnNegativeBarListener() {
        @Override
        public void onNegativeBarChanged(int height) {
            if (effectController != null) {
                effectController.onCameraRatioChanged(cameraRatio);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go straight to the parent, skipping the posture reset and panel handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return super.onKeyDown(keyCode, event);
        }
        // Back while visible first clears the posture toggle, then is consumed only if an open
        // panel was closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isStateVisible()) {
            PostureStatistics.setPostureToggle(false);
            if (handleBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disabling actions also disables the switch button and shows the panel bar; recoverAllAction
     * reverses both.
     */
    @Override
    protected void forbidAllAction() {
        super.forbidAllAction();
        switchCameraButton.setClickable(false);
        if (effectController != null) {
            effectController.showPanelBar();
        }
    }

    @Override
    protected void recoverAllAction() {
        super.recoverAllAction();
        switchCameraButton.setClickable(true);
        if (effectController != null) {
            effectController.hidePanelBar();
        }
    }

    protected void onModeChanged() {
    }

    /**
     * Re-enables filter updates and removes any filter name label at once, without its fade.
     */
    protected void onRecordCanceled() {
        FilterUpdateExecutor.setEnabled(true);
        if (filterNameView != null) {
            filterNameView.hideNow();
        }
    }

    @Override
    protected CameraScreenSize getCameraScreenSize() {
        // Ratios 1 and 2 select a wide-screen size, the HD variant when enabled; ratio 0 and any
        // other value return null.
        if (((1 == cameraRatio) || (2 == cameraRatio))) {
            if (isHdScreenEnabled()) {
                return CameraScreenSize.HD_WideScreen;
            } else {
                return CameraScreenSize.WideScreen;
            }
        } else {
            return null;
        }
    }


    @Override
    public void onPause() {
        Logger.d("event", "parent onPause");
        super.onPause();
    }

    @Override
    protected void onCameraOpening() {
        super.onCameraOpening();
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        // The fragment serves as both panel listeners, and the main handler is passed for the
        // panel's callbacks.
        effectController.start(this, this, mainHandler);
    }

    @Override
    protected void onCameraOpenFailed() {
        super.onCameraOpenFailed();
    }

    EventListener filterSwitchEventListener = new EventListener() {
        @Override
        public boolean onEvent(EventData event) {
            // Events are ignored unless the screen is visible. The label update is posted to the
            // main handler so the view is touched on that handler's thread, and an empty group
            // name shows the filter name alone.
            if (isStateVisible()) {
                final FilterSwitchEvent filterSwitchEvent = (FilterSwitchEvent) event;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterNameView != null) {
                            if (TextUtils.isEmpty(filterSwitchEvent.groupName)) {
                                filterNameView.showFilterName(filterSwitchEvent.filterName, filterSwitchEvent.direction);
                            } else {
                                filterNameView.showFilterAndGroupName(filterSwitchEvent.filterName,filterSwitchEvent.groupName, filterSwitchEvent.direction);
                            }
                        }
                    }
                });
            }
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistered before the parent tears down the view so no event arrives for a destroyed
        // label.
        EventBus.getInstance().unregister("FilterSwitchEvent", filterSwitchEventListener);
        super.onDestroyView();
    }

    @Override
    protected boolean onDoubleTapEvent(MotionEvent event) {
        // A double tap first closes an open panel and is consumed; only otherwise does the parent
        // handle it.
        PostureStatistics.setPostureToggle(true);
        if (handleBackPressed()) {
            return true;
        }
        return super.onDoubleTapEvent(event);
    }

    /**
     * Runs in a fixed order: the parent, then panel closing, then subclass handling, then the
     * block check and the missing-camera check, and finally focus or metering. The front camera
     * uses metering through onTouchUp, and the rear camera uses focus through onTouchDown. The
     * method returns false even after focusing.
     */
    @Override
    protected boolean onSingleTapEvent(MotionEvent event) {
        if (super.onSingleTapEvent(event)) {
            return true;
        }
        PostureStatistics.setPostureFlag(true);
        PostureStatistics.setPostureToggle(true);
        if (handleBackPressed()) {
            return true;
        }
        if (handleCustomTouch(event)) {
            return true;
        }
        if (isTouchBlocked()) {
            return false;
        }
        if ((fuCameraView == null)) {
            return false;
        }
        // The focus ring animates whenever either focus or metering is allowed, even if the camera
        // facing then rules out both actions.
        if ((isTouchFocusAllowed() || isAutoMeteringAllowed()) && (focusView != null && gpuContainer != null)) {
            focusView.startFocusAnim(event.getX(), event.getY());
        }
        if (isAutoMeteringAllowed() && isFrontCameraOn()) {
            onTouchUp(event);
        } else if (isTouchFocusAllowed() && !isFrontCameraOn()) {
            onTouchDown(event);
        }
        return false;
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        if (isTouchFocusAllowed()) {
            Point touchPoint = getTouchPoint(event);
            // The focus area is mapped against the preview container's size, using a point already
            // shifted into preview coordinates.
            CameraViewHelper.Companion.setFocusArea(fuCameraView, touchPoint, gpuContainer.getWidth(), gpuContainer.getHeight());
            StatsReporter.discardEvent("touch_auto_focus");
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        if (isAutoMeteringAllowed()) {
            Point touchPoint = getTouchPoint(event);
            CameraViewHelper.Companion.setMeteringArea(fuCameraView, touchPoint, gpuContainer.getWidth(), gpuContainer.getHeight());
            StatsReporter.discardEvent("touch_auto_metring");
        }
    }

    /**
     * Converts raw screen coordinates to preview coordinates by subtracting the same top offset
     * updatePreviewLayout applies. For example, at ratio 2 with a 192 px top margin and
     * halfScreenWidth 36, a raw Y of 600 becomes 372; at ratio 0 the point is unchanged.
     */
    private Point getTouchPoint(MotionEvent event) {
        int offsetY = (cameraRatio == 1 && halfScreenWidth > 0) || cameraRatio == 2 ? topBarMarginPx + halfScreenWidth : 0;
        return new Point((int) event.getRawX(), (int) event.getRawY() - offsetY);
    }

    protected boolean handleCustomTouch(MotionEvent event) {
        return false;
    }

    @Override
    protected void onGestureTapEnd() {
        super.onGestureTapEnd();
        // Only the scale-up animation is played; the camera toggle waits for its end through
        // switchAnimListener.
        ScaleAnimation secondHalfAnim = createClickAnimation();
        secondHalfAnim.setAnimationListener(switchAnimListener);
        switchCameraButton.startAnimation(secondHalfAnim);
    }

    boolean isTouchBlocked() {
        return false;
    }

    ScaleAnimation createClickAnimation() {
        // Scales from 1.0 to 1.2 about the view's center over 50 ms, with no reverse phase.
        ScaleAnimation firstHalfAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        firstHalfAnim.setDuration(50L);
        return firstHalfAnim;
    }

    @Override
    protected void applyZoomScale(float deltaValue) {
        onScale(deltaValue);
    }

    @Override
    public void onStart() {
        // The entrance button state is set from the panel before the parent's onStart runs.
        if (isEffectPanelShowing()) {
            hideH5Button();
        } else {
            showH5Button();
        }
        super.onStart();
    }

    boolean isEffectPanelShowing() {
        return effectController != null && effectController.isPanelShowing();
    }

    /**
     * The height is the h5_btn_size dimension, and the width follows the current background's
     * aspect ratio; for example, a 200x100 drawable at a 48 px height gives 96 px. The button is
     * centered horizontally, and its vertical position depends on cameraRatio.
     */
    private void layoutH5Button() {
        int canvasSize = dimenToPx(R.dimen.h5_btn_size);
        int canvasHeight = dimenToPx(R.dimen.h5_btn_size);
        int canvasWidth = canvasSize;
        Drawable drawable;
        if (h5EntranceButton != null && (drawable = h5EntranceButton.getBackground()) != null) {
            canvasWidth = (int) ((drawable.getIntrinsicWidth() * 1.0f) / (drawable.getIntrinsicHeight()) * canvasHeight);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        switch (cameraRatio) {
            case 0:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomBarMarginPx;
                break;
            case 1:
                if (bottomBarController != null) {
                    int infoBarHeight = halfScreenWidth > 0 ? topBarMarginPx + halfScreenWidth : 0;
                    // The space left below the 4:3 preview is the screen height minus the preview
                    // height, the bottom bar, a 15 dp gap, the button height and the top offset.
                    // For example, 2340 - 1440 - 500 - 45 - 144 - 228 = -17, which falls through
                    // to top alignment.
                    int spaceLeft = MiscUtil.getScreenHeight() - MiscUtil.getScreenWidth() / 3 * 4 - bottomBarController.getViewHeight() - MiscUtil.dpToPxApp(15f) - layoutParams.height - infoBarHeight;
                    if (spaceLeft > 0) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = bottomBarMarginPx;
                        break;
                    }
                }
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                if (halfScreenWidth > 0) {
                    // With no room below, the button is pinned so its bottom meets the preview's
                    // bottom edge; in the example above the margin is 1440 - 144 + 36 + 192 =
                    // 1524.
                    layoutParams.topMargin = MiscUtil.getScreenWidth() / 3 * 4 - layoutParams.height + halfScreenWidth + topBarMarginPx;
                } else {
                    layoutParams.topMargin = MiscUtil.getScreenWidth() / 3 * 4 - layoutParams.height;
                }
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomBarMarginPx;
                break;
            // Other ratios only get the centered size, with no vertical rule.
            default:
                break;
        }
        if (h5EntranceButton != null) h5EntranceButton.setLayoutParams(layoutParams);
    }

    public boolean isH5Enabled() {
        return false;
    }

    protected boolean isH5Suppressed() {
        return false;
    }

    protected void showH5Button() {
        // The hidden flag is cleared even when the method returns early, so a later icon load can
        // still show the button.
        h5Hidden = false;
        // isH5Enabled returns false here, so only a subclass that overrides it reaches the load
        // and layout steps.
        if (h5EntranceButton == null || !isH5Enabled()) {
            return;
        }
        // While the effect buttons are hidden, the button stays gone, but it is still re-laid out
        // below.
        if (effectPanelHidden) {
            if (h5EntranceButton != null) {
                h5EntranceButton.setVisibility(View.GONE);
            }
        } else {
            String iconUrl = WebJsBridge.getInstance().getCurrentImageUrl();
            if (!StringUtils.isNullOrEmpty(iconUrl)) {
                // The load is sized to the button's current width and height, and the result is
                // shown through the target built in initH5Entrance.
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(h5EntranceButton.getWidth(), h5EntranceButton.getHeight());
                com.bumptech.glide.Glide.with(h5EntranceButton).load(iconUrl).apply(options).into(h5IconTarget);
            }
        }
        layoutH5Button();
    }

    private int dimenToPx(@DimenRes int resId) {
        Context context = AppCore.getInstance().getContext();
        // Truncates the scaled dimension toward zero.
        return (int) context.getResources().getDimension(resId);
    }

    protected void hideH5Button() {
        if (h5EntranceButton != null) {
            // Clears any running animation so it cannot change the button after it is hidden;
            // h5Hidden then blocks later loads from showing it.
            h5EntranceButton.clearAnimation();
            h5EntranceButton.setVisibility(View.GONE);
        }
        h5Hidden = true;
    }

    /**
     * tryHidePanel returning true means a panel was closed. The bar is shown again and then hidden
     * if isEffectPanelOpen still reports open, and the event is consumed; otherwise nothing
     * changes and false is returned.
     */
    protected boolean handleBackPressed() {
        if (effectController != null && effectController.tryHidePanel()) {
            effectController.showBar();
            if (isEffectPanelOpen()) {
                effectController.setBarVisible(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Same flow as handleBackPressed, but the panel is closed through its quiet variant.
     */
    protected boolean handleEffectBack() {
        if (effectController != null && effectController.tryHidePanelQuietly()) {
            effectController.showBar();
            if (isEffectPanelOpen()) {
                effectController.setBarVisible(false);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void attachFragmentHost(FragmentHost fragmentHost) {
        super.attachFragmentHost(fragmentHost);
    }

    protected void pauseEffect() {
        if (effectController != null) {
            effectController.pauseEffect();
        }
    }

    protected void resumeEffect() {
        if (effectController != null) {
            effectController.resumeEffect();
        }
    }

    protected JSONObject buildPageParams(int h) {
        return new JSONObject();
    }

    public void loadH5Icon() {
        // Posted to the main handler, so the activity, button and hidden checks run when the task
        // executes rather than when it is queued.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((null == getActivity()) || (null == h5EntranceButton) || (h5Hidden)) {
                    return;
                }
                String iconUrl = WebJsBridge.getInstance().getCurrentImageUrl();
                if (!StringUtils.isNullOrEmpty(iconUrl)) {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().override(h5EntranceButton.getWidth(), h5EntranceButton.getHeight());
                    com.bumptech.glide.Glide.with(h5EntranceButton).load(iconUrl).apply(options).into(h5IconTarget);
                }
            }
        });
    }

    private void setH5ClickListener() {
        if (h5EntranceButton != null) {
            h5EntranceButton.setOnClickEffectButtonListener(new EffectsButton.EffectClickListener() {
                @Override
                public void onClickEffectButton() {
                    // Throttled taps are dropped before anything runs, including the report.
                    if (ActionThrottle.isThrottledByDefault()) {
                        return;
                    }
                    if (h5EntranceButton != null) {
                        // The button is hidden 200 ms after the tap, leaving time for its click
                        // feedback.
                        h5EntranceButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (h5EntranceButton != null) {
                                    h5EntranceButton.setVisibility(View.GONE);
                                }
                            }
                        }, 200L);
                    }
                    String jumpUrl = WebJsBridge.getInstance().getCurrentJumpUrl();
                    if (WebJsBridge.getInstance().isCurrentSurvey()) {
                        AppCore.getInstance().setSurveyPageClicked(true);
                    }
                    // The web page opens only with a live activity and a non-empty jump URL, using
                    // request code 14; the click is reported either way.
                    if (null != getActivity() && !StringUtils.isNullOrEmpty(jumpUrl)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(getActivity(), WebJSActivity.class);
                        bundle.putString("web_js_activity_arg_page_url", jumpUrl);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, 14);
                    }
                    WebJsBridge.getInstance().reportEvent("click_h5_option");
                }

            });
        }
    }

    protected void updateDuration(long duration) {
    }

    protected void onDurationResult(long duration, boolean valid) {
    }

}
