/*
 * Drives the camera screen's settings panel and the toolbar of toggles above it. The constructor
 * builds a CameraSettingViews holder and runs init, which restores each toggle from the app's
 * persistent stores and binds the click listeners. Each listener then changes the toggle's view,
 * writes the new value back to a store, reports a stats event and, for some toggles, publishes an
 * EventBus message or notifies the GridChangeListener. The settings button opens and closes the
 * panel with animations, and both close paths also hide the guide tip and stop its timer. The HQ
 * and auto-save switches share one guide tip TextView, whose tag records which switch showed it
 * last, and a DelayedTask hides that tip 2500 ms after it appears.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.CompositionEvent;
import com.lemon.faceu.common.event.PreviewSizeChangeEvent;
import com.lemon.faceu.common.event.SettingContentShowTriggerEvent;
import com.lemon.faceu.common.io.ActionThrottle;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.plugin.camera.hdcapture.CameraFeatures;
import com.lemon.faceu.sdk.event.EventBus;
import com.draletro.beauty.basic.DelayedTask;
import com.draletro.beauty.basisplatform.appsetting.AppSettingsActivity;
import com.draletro.beauty.camera.CameraFilterBase;
import com.draletro.beauty.params.VideoParams;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.report2.StickerReporter;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.StatusBackgroundSwitcher;

import java.util.ArrayList;

/**
 * 设置控制
 *
 */
public class CameraSettingController {

    //手电筒flash选项
    public static final String EVENT_FLASH_OPTION = "click_action_flash_option";
    //高分辨率选项
    private static final String DEFINITION_EVENT = "click_definition_setting";

    /**
     * Key and values for the definition (HQ) event that hqClickListener reports.
     */
    private static final String CLICK_VALUE = "click";
    private static final String YES_VALUE = "yes";
    private static final String NO_VALUE = "no";


    /**
     * Key and open/close values shared by the flash and touch-screen reports.
     */
    public static final String ACTION_KEY = "action";
    public static final String OPEN_VALUE = "open";
    public static final String CLOSE_VALUE = "close";

    /**
     * Holds every view this controller touches. The private wrapper helpers below check it for
     * null before delegating.
     */
    private CameraSettingViews views;
    /**
     * Receives the flash on/off state from flashClickListener and the new auto-save state through
     * setRatioEnabled.
     */
    private GridChangeListener callback;
    /**
     * Asked to reset the setting state each time the panel goes from closed to open.
     */
    private SettingPanelCallback stateCallback;

    /**
     * Last value passed to setSoftLightState. It is read by updateLightMode when choosing the
     * light availability.
     */
    private boolean softLightOn = false;

    public CameraSettingController(View layout, GridChangeListener callback, SettingPanelCallback stateCallback) {
        views = new CameraSettingViews(layout);
        this.callback = callback;
        this.stateCallback = stateCallback;
        init();
    }

    /**
     * Every click listener that starts or stops guideTipTimer runs only on a later click, so
     * creating the timer after initButtons is early enough.
     */
    private void init() {
        views.switchLightLayout.setSwitchLightClickLsn(flashClickListener);
        setupToolbarPadding();
        initButtons();
        guideTipTimer = new DelayedTask(guideTipCallback, 2500L);
    }

    /**
     * Skips the call when views is null. CameraSettingViews in turn ignores a null button, so a
     * missing view never throws here.
     */
    private void bindClickListener(EffectsButton button, EffectsButton.EffectClickListener listener) {
        if (views != null) {
            views.bindButtonListener(button, listener);
        }
    }

    private void setViewAlpha(View view, float alpha) {
        if (views != null) {
            views.setViewAlpha(view, alpha);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (views != null) {
            views.setViewVisibility(view, visibility);
        }
    }

    private void setViewSelected(View view, boolean selected) {
        if (views != null) {
            views.setViewSelected(view, selected);
        }
    }

    /**
     * Returns false when either views or the given view is null, so a missing view reads as
     * unselected.
     */
    private boolean isViewSelected(View view) {
        return views != null && views.isViewSelected(view);
    }

    private boolean isSoftLightOn() {
        return views.switchLightLayout.getCurStatusMode() == SwitchLightLayout.LightMode.SOFT_LIGHT_ON;
    }

    private boolean isFlashLightOn() {
        return views.switchLightLayout.getCurStatusMode() == SwitchLightLayout.LightMode.FLASH_LIGHT_ON;
    }

    /**
     * Searches only the layout passed to the constructor, not that layout's root view.
     */
    private View findViewById(@IdRes int id) {
        if (views != null) {
            return views.findViewById(id);
        }
        return null;
    }


    /**
     * 触控模式  default 关闭
     */
    public static final String EVENT_TOUCHING_SCREEN_OPTION = "click_action_touching_screen_option";
    public static final String EVENT_CAMERA_SETTING_OPTION = "click_camera_setting_option";

    /**
     * Reports the click, writes 1 under an intro-store key and opens AppSettingsActivity.
     */
    private EffectsButton.EffectClickListener settingsClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            StatsReporter.reportEvent(EVENT_CAMERA_SETTING_OPTION);
            Context context = AppCore.getInstance().getContext();
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20156, 1);
            Intent intent = new Intent(context, AppSettingsActivity.class);
            // The context comes from AppCore rather than from a known Activity.
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when that context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };

    private EffectsButton.EffectClickListener flashClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            // Any mode other than LIGHT_OFF counts as on, so flash and soft light both report
            // "open" and pass true to the callback.
            boolean lightOn = views.switchLightLayout.getCurStatusMode() != SwitchLightLayout.LightMode.LIGHT_OFF;
            callback.onFlashStateChanged(lightOn);
            StatsReporter.reportKeyValue(EVENT_FLASH_OPTION, ACTION_KEY, lightOn ? OPEN_VALUE : CLOSE_VALUE);
        }
    };

    /**
     * Installs fresh MATCH_PARENT by WRAP_CONTENT params, so any layout rules set in XML on
     * settingContent are replaced. Example: a 72 px status bar plus a topBarMarginPx of 24 gives a
     * top margin of 96 px. With no status bar, the XML params stay as they are.
     */
    private void adjustContentTopMargin() {
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());
        //如果有状态栏，则设置边距
        if (statusBarHeight > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = statusBarHeight + CameraFilterBase.topBarMarginPx;
            views.settingContent.setLayoutParams(params);
        }
    }

    private void setupToolbarPadding() {
        int itemWidth = MiscUtil.dpToPxApp(58.0f);
        // Lays out four 58 dp items with a 10 dp margin on each side, splits the leftover into 5
        // gaps and puts half a gap on each side. Example at 3x density on a 1080 px screen: (1080
        // - 60 - 696) / 5 / 2 = 324 / 5 = 64 (integer division), then 64 / 2 = 32 px.
        int padding = (MiscUtil.getScreenWidth() - MiscUtil.dpToPxApp(10.0f) * 2 - itemWidth * 4) / 5 / 2;
        views.actionToolbar.setPadding(padding, 0, padding, 0);
    }

    /**
     * Report labels for the delay-take toggle, chosen by getDelayTakeLabel.
     */
    public static final String CLOSE_LABEL = "close";
    public static final String THREE_SECONDS = "3s";
    public static final String SEVEN_SECONDS = "7s";

    /**
     * 延迟拍摄模式  default 关闭
     */
    public static final String EVENT_DELAY_TAKE_OPTION = "click_action_delay_take_option";
    public static final String EVENT_GUIDE_LINE_OPTION = "click_action_guide_line_option";
    /**
     * Saves the timelapse button's current status under an intro-store key and flushes it right
     * away. It then marks the label selected for any non-zero status and reports the matching
     * label.
     */
    private EffectsButton.EffectClickListener delayTakeClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            isViewSelected(views.timelapseButton);
            // Status 0, 1 or 2 maps to off, 3 s or 7 s in getDelayTakeLabel and in the drawable
            // list built by initButtons.
            int status = views.timelapseButton.getPullHeight();
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20093, status);

            AppCore.getInstance().getLoginInfo().getIntroStore().flush();

            setViewSelected(views.timelapseText, status != 0);

            String actionValue = getDelayTakeLabel(status);

            StatsReporter.reportKeyValue(EVENT_DELAY_TAKE_OPTION, ACTION_KEY, actionValue);
        }
    };

    /**
     * Flips the touch button and its label together, then saves 1 or 0 and reports open or close.
     */
    private EffectsButton.EffectClickListener touchScreenClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            boolean selected = isViewSelected(views.touchButton);

            setViewSelected(views.touchButton, !selected);

            setViewSelected(views.touchText, !selected);
            // Re-reads the button after the flip, so the stored value follows the view's actual
            // selected state.
            int numValue = (isViewSelected(views.touchButton) ? 1 : 0);
            AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20092, numValue);
            // Swaps the tag between null and a new Object on every click.
            if (views.touchButton.getTag() != null) {
                views.touchButton.setTag(null);
            } else {
                views.touchButton.setTag(new Object());
            }
            StatsReporter.reportKeyValue(EVENT_TOUCHING_SCREEN_OPTION, ACTION_KEY, numValue == 0 ? CLOSE_VALUE : OPEN_VALUE);
        }
    };



    /**
     * Records that the settings tip was seen and reports the click. It then toggles the settings
     * button and opens or closes the panel to match.
     */
    private EffectsButton.EffectClickListener settingButtonClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            AppCore.getInstance().getConfigStoreImpl().setInt("sys_camera_setting_tips", 1);
            StickerReporter.reportClickSettingCameraPage();

            boolean selected = isViewSelected(views.cameraSettingButton);

            // The reset runs only on the closed-to-open transition, before the panel is shown.
            if(!selected){
                stateCallback.resetSettingState();
            }

            setViewSelected(views.cameraSettingButton, !selected);

            if (isViewSelected(views.cameraSettingButton)) {
                showSettingContent();
            } else {
                // By this point the button is already unselected; hideSettingContent unselects it
                // again, which does no harm.
                hideSettingContent(true);
            }
        }
    };
    /**
     * Flips the composition guide line, saves and flushes it, and publishes a CompositionEvent so
     * subscribers get the new state. It also reports the change and stores the same "open"/"close"
     * label in VideoParams.guideLine.
     */
    private EffectsButton.EffectClickListener compositionClickListener = new EffectsButton.EffectClickListener() {
        @Override
        public void onEffectClick() {
            boolean selected = !isViewSelected(views.compositionButton);
            setViewSelected(views.compositionButton, selected);
            setViewSelected(views.compositionText, selected);

            int value = selected ? 1 : 0;
            AppCore.getInstance().getConfigStoreImpl().setInt("sys_camera_composition", value);
            AppCore.getInstance().getConfigStoreImpl().flush();
            EventBus.getInstance().publish(new CompositionEvent(selected));

            String actionValue = selected ? OPEN_LABEL : CLOSE_LABEL;
            StatsReporter.reportKeyValue(EVENT_GUIDE_LINE_OPTION, ACTION_KEY, actionValue);

            VideoParams.getInstance().guideLine = actionValue;
        }
    };


    /**
     * "open" label used for the composition report and for VideoParams.guideLine.
     */
    public static final String OPEN_LABEL = "open";
    public static final String CLOSE_MODE = "close";



    /**
     * Only type 3, the timelapse button, is supported, and it returns that button's 0–2 status.
     * Any other type throws, e.g. getStatus(5) raises IllegalArgumentException.
     */
    public int getStatus(int type) {
        if (type == 3) {
            int status = views.timelapseButton.getStatus();

            return status;
        } else {
            throw new IllegalArgumentException("type " + type + " not support getStatus!");
        }
    }

    /**
     * Type codes: 1 means any light on, 6 flash only, 7 soft light only, 2 the settings button, 3
     * timelapse, 4 touch, 8 composition. Type 3 checks the timelapse button's selected flag, not
     * its status, and unknown types return false.
     */
    public boolean isTypeSelected(int type) {
        if (type == 1) {
            return isFlashLightOn() || isSoftLightOn();
        } else if (type == 2) {
            return isViewSelected(views.cameraSettingButton);
        } else if (type == 4) {
            return isViewSelected(views.touchButton);
        } else if (type == 8) {
            return isViewSelected(views.compositionButton);
        } else if (type == 3) {
            return isViewSelected(views.timelapseButton);
        } else if (type == 6) {
            return isFlashLightOn();
        } else if (type == 7) {
            return isSoftLightOn();
        } else {
            return false;
        }
    }

    /**
     * GONE removes the button from layout instead of just hiding it.
     */
    public void hideSettingButton() {
        setViewVisibility(views.cameraSettingButton, View.GONE);
    }

    public void setSettingButtonAlpha(float alpha) {
        setViewAlpha(views.cameraSettingButton, alpha);
    }

    public void showSettingButton() {
        setViewVisibility(views.cameraSettingButton, View.VISIBLE);
    }

    /**
     * Blocks clicks and dims the label to 0.3 alpha. An open panel is hidden at once with no
     * animation, and the button's selected state and the tip timer are left as they are.
     */
    public void disableSettingButton() {
        views.cameraSettingButton.setClickable(false);
        views.settingText.setAlpha(0.3f);

        if (views.settingContent.getVisibility() == View.VISIBLE) {
            views.settingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Restores clicks and full alpha but does not reopen the panel.
     */
    public void enableSettingButton() {
        views.cameraSettingButton.setClickable(true);
        views.settingText.setAlpha(1.0f);
    }

    /**
     * The mode is reset to LIGHT_OFF only when the value actually changes. Example: calling
     * setSoftLightState(true) while softLightOn is false resets the mode, and calling it with true
     * again only reapplies availability and keeps the user's mode.
     */
    public void setSoftLightState(boolean isOpen) {
        boolean publish = (softLightOn != isOpen);
        softLightOn = isOpen;
        updateLightMode();
        if (publish) {
            views.switchLightLayout.setStatusMode(SwitchLightLayout.LightMode.LIGHT_OFF);
        }
    }

    /**
     * Closes with animation. It does nothing when the settings button is not selected.
     */
    public void hideSettingPanel() {
        dismissSettingContent(true);
    }

    public void syncCameraSettings() {
        AppCore.getInstance().getConfigStoreImpl().getInt("sys_chat_setting_user_experience_point", 1);
        AppCore.getInstance().getConfigStoreImpl().getInt(20156, 1);

        // Writes out pending intro-store changes.
        AppCore.getInstance().getLoginInfo().getIntroStore().flush();
    }

    /**
     * Uses the same type codes as isTypeSelected. Type 1 and any code without a branch leave every
     * background unchanged.
     */
    public void setStatusBackground(int type, int resId) {
        if (type == 1) {
            //do nothing
        } else if (type == 2) {
            views.cameraSettingButton.setBackgroundResource(resId);
        } else if (type == 4) {
            views.touchButton.setBackgroundResource(resId);
        } else if (type == 3) {
            views.timelapseButton.setBackgroundResource(resId);
        }
    }

    /**
     * Toggles HQ capture. Turning it on saves two flags and picks HQ level 1 when no HQ feature is
     * active yet, then flushes, publishes PreviewSizeChangeEvent and shows the HQ tip with the
     * timer running. Turning it off saves the flags, publishes the event, clears one more stored
     * flag if it was 1 and hides the tip only if HQ showed it. Both paths report yes or no.
     */
    private View.OnClickListener hqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click that ActionThrottle reports as throttled for the 800 ms window is dropped
            // before any view change, store write or event.
            if (ActionThrottle.isThrottled(800L)) {
                return;
            }

            boolean selected = !isViewSelected(views.hqSwitch);
            views.hqSwitch.setSelected(selected);

            if(selected){
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20171, 1);
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20229, 1);

                // Sets the level only when none of the three HQ features is enabled, so an
                // existing HQ choice is kept.
                if(!CameraFeatures.isHqXEnabled() && !CameraFeatures.isHq2xEnabled() && !CameraFeatures.isHqVideoEnabled()){
                    applyCameraLevel(1);
                }

                AppCore.getInstance().getLoginInfo().getIntroStore().flush();

                // Published on both branches so subscribers learn whenever the HQ flag changes.
                EventBus.getInstance().publish(new PreviewSizeChangeEvent());

                views.guideTipsText.setText(AppCore.getInstance().getContext().getString(R.string.str_hq_open_tips));
                // A non-null tag marks the tip as the HQ tip, and autoSaveClickListener sets it to
                // null. Each switch's off branch hides the tip only when it still owns it.
                views.guideTipsText.setTag(new Object());
                showGuideTips();
                guideTipTimer.start();
            }else{
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20229, 1);
                AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20171, 0);

                EventBus.getInstance().publish(new PreviewSizeChangeEvent());

                if(AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20190, 0) == 1){
                    AppCore.getInstance().getLoginInfo().getIntroStore().setInt(20190, 0);
                }


                if (views.guideTipsText.getTag() != null){
                    hideGuideTips();
                    guideTipTimer.stop();
                }
            }

            StatsReporter.reportKeyValue(DEFINITION_EVENT, CLICK_VALUE, selected ? YES_VALUE : NO_VALUE);
        }
    };

    /**
     * Thin wrapper over the CameraFeatures setter.
     */
    private void applyCameraLevel(int level){
        CameraFeatures.setHq2xType(level);
    }

    private void applyCameraMode(int mode){
        CameraFeatures.setHqXType(mode);
    }

    private void applyCameraQuality(int quality){
        CameraFeatures.setHqVideoType(quality);
    }

    /**
     * Each animation is loaded on first use and then reused.
     */
    private Animation fadeInAnim = null;
    private Animation fadeOutAnim = null;

    private void hideGuideTips() {
        if (views == null) {
            return;
        }

        if (views.guideTipsText == null) {
            return;
        }

        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(AppCore.getInstance().getContext(), R.anim.fast_faded_out);
        }

        // setAnimationListener replaces any earlier listener, so setting it on every call leaves
        // exactly one. When the fade ends, that listener makes the tip GONE.
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (views != null && views.guideTipsText != null){
                    views.guideTipsText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (views != null && views.guideTipsText != null) {
            // The fade is skipped for a tip that is already gone, so hiding twice does not replay
            // it.
            if (views.guideTipsText.getVisibility() != View.GONE) {
                views.guideTipsText.clearAnimation();
                views.guideTipsText.startAnimation(fadeOutAnim);
            }
        }
    }

    /**
     * Clears any running fade-out, then starts the fade-in and makes the tip visible.
     */
    private void showGuideTips() {
        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(AppCore.getInstance().getContext(), R.anim.fast_faded_in);
        }

        if (views != null && views.guideTipsText != null) {
            views.guideTipsText.clearAnimation();
            views.guideTipsText.startAnimation(fadeInAnim);
            views.guideTipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created in init with a 2500 ms delay. A listener starts it when a tip appears, and it is
     * stopped when the tip is hidden early or the panel closes.
     */
    private DelayedTask guideTipTimer;

    /**
     * When the delay ends, the current tip fades out.
     */
    private DelayedTask.TimeoutCallback guideTipCallback = new DelayedTask.TimeoutCallback() {
        @Override
        public void onTimeout() {
            hideGuideTips();
        }
    };

    /**
     * Toggles auto-save, throttled to 300 ms. Turning it on shows the auto-save tip with a null
     * tag and starts the timer. Turning it off hides the tip only when the tag is null, meaning
     * auto-save owns it. Both paths report on or off, then save and flush the value.
     */
    private View.OnClickListener autoSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ActionThrottle.isThrottled(300L)){
                return;
            }


            boolean selected = isViewSelected(views.autoSaveSwitch);
            selected = !selected;

            if (selected) {
                views.guideTipsText.setText(AppCore.getInstance().getContext().getString(R.string.str_auto_save_guide_tips));
                views.guideTipsText.setTag(null);
                showGuideTips();
                guideTipTimer.start();

                StatsReporter.reportKeyValue("click_auto_save_picture_setting", "click", "on");
            } else {
                if (views.guideTipsText.getTag() == null) {
                    hideGuideTips();
                    guideTipTimer.stop();
                }

                StatsReporter.reportKeyValue("click_auto_save_picture_setting", "click", "off");
            }

            // The callback gets the new state before the switch's selected flag is updated.
            callback.setRatioEnabled(selected);
            views.autoSaveSwitch.setSelected(selected);

            int status = selected ? 1 : 0;
            AppCore.getInstance().getConfigStoreImpl().setInt("sys.auto.save.selected", status);
            AppCore.getInstance().getConfigStoreImpl().flush();
        }
    };


    private void initButtons() {
        // List index is the timelapse status: 0 none, 1 three seconds, 2 seven seconds, matching
        // getDelayTakeLabel.
        final ArrayList<Integer> timelapseStatusResList = new ArrayList<Integer>() {{
            add(R.drawable.ic_no_timelaps);
            add(R.drawable.ic_timelapse_3s);
            add(R.drawable.ic_timelapse_7s);
        }};
        StatusBackgroundSwitcher switcher = new StatusBackgroundSwitcher(views.timelapseButton, timelapseStatusResList);
        views.timelapseButton.setStatusIteraor(switcher);
        bindClickListener(views.touchButton, touchScreenClickListener);
        bindClickListener(views.timelapseButton, delayTakeClickListener);
        bindClickListener(views.cameraSettingButton, settingButtonClickListener);
        bindClickListener(views.compositionButton, compositionClickListener);

        views.hqSwitch.setOnClickListener(hqClickListener);
        // Restores each switch from the stores. Every default is off except auto-save, whose
        // default comes from the device info.
        int isHqEnabled = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20171, 0);
        views.hqSwitch.setSelected(isHqEnabled == 1);

        views.autoSaveSwitch.setOnClickListener(autoSaveClickListener);
        int status = AppCore.getInstance().getConfigStoreImpl().getInt("sys.auto.save.selected", (DeviceInfo.isAutoSaveDefaultOn() ? 1 : 0));

        views.autoSaveSwitch.setSelected(status == 1);

        boolean stickerSelect = (AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20092, 0) == 1);

        boolean compositionSelect = (AppCore.getInstance().getConfigStoreImpl().getInt("sys_camera_composition", 0) == 1) ? true : false;


        setViewSelected(views.touchButton, stickerSelect);
        setViewSelected(views.touchText, stickerSelect);
        setViewSelected(views.compositionButton, compositionSelect);
        setViewSelected(views.compositionText, compositionSelect);
        int delayRecordStatus = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20093, 0);
        views.timelapseButton.setStatus(delayRecordStatus);
        setViewSelected(views.timelapseText, delayRecordStatus != 0);
        // The panel always starts closed and the settings button unselected, whatever state it had
        // before.
        setViewSelected(views.cameraSettingButton, false);

        setViewVisibility(views.settingContent, View.GONE);

        // findViews left settingsButton unclickable. It becomes clickable here, once its listener
        // is bound.
        bindClickListener(views.settingsButton, settingsClickListener);
        views.settingsButton.setAlpha(1.0f);
        views.settingsButton.setClickable(true);

        // These run after the switches are restored because updateAutoSaveVisibility may force
        // auto-save off and updateLightMode needs the layout already wired.
        adjustContentTopMargin();
        //根据设置决定要显示的配置项
        updateAutoSaveVisibility();
        //更新闪光灯当前模式
        updateLightMode();
    }

    /**
     * Hides the HQ row when the camera reports no HQ support or the config turns HQ off. When the
     * config disables auto-save, it hides that row, writes 0 without a flush and unselects the
     * switch.
     */
    private void updateAutoSaveVisibility() {
        //若机型不支持高清或高清被关闭，则隐藏高清选项
        boolean closeHq = (AppCore.getInstance().getConfigStoreImpl().getInt("sys.hqtakepicture.close", 0) == 1);
        if(CompatConfig.cameraInfo.hqSupport == 0 || closeHq){
            views.hqContent.setVisibility(View.GONE);
        }

        boolean disableAutoSave = (AppCore.getInstance().getConfigStoreImpl().getInt("sys.disable.auto.save", 0) == 1);
        if(disableAutoSave){
            views.autoSaveContent.setVisibility(View.GONE);

            AppCore.getInstance().getConfigStoreImpl().setInt("sys.auto.save.selected", 0);
            views.autoSaveSwitch.setSelected(false);
        }
    }

    /**
     * Whichever way onForceLightMode falls, the call comes out as
     * setLightAvailability(softLightOn, true).
     */
    private void updateLightMode(){
        boolean flagCloseHqMode = (AppCore.getInstance().getConfigStoreImpl().getInt("sys.hqtakepicture.close", 0) == 1);
        boolean onForceLightMode = (CompatConfig.cameraInfo.hqSupport == 0 || flagCloseHqMode || AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20171, 0) == 0);

        if(onForceLightMode){
            if(softLightOn){
                views.switchLightLayout.setLightAvailability(true, true);
            }else {
                views.switchLightLayout.setLightAvailability(false, true);
            }
        } else {
            if(softLightOn) {
                views.switchLightLayout.setLightAvailability(true, true);
            }else{
                views.switchLightLayout.setLightAvailability(false, true);
            }
        }
    }


    /**
     * Points the arrow at the content's left margin and plays the show animation. It then
     * refreshes the rows and the light mode, reloads the HQ switch from the store in case the flag
     * changed while the panel was closed, and publishes SettingContentShowTriggerEvent.
     */
    void showSettingContent() {
        //adjust arrow
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) views.settingArrow.getLayoutParams();
        arrowParams.leftMargin = getContentLeftMargin();
        views.settingArrow.setLayoutParams(arrowParams);

        views.settingContent.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(getContext(), getShowAnimRes());
        // The view is made visible before the animation starts.
        setViewVisibility(views.settingContent, View.VISIBLE);
        views.settingContent.startAnimation(anim);



        updateAutoSaveVisibility();
        updateLightMode();

        int isHqEnabled = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20171, 0);
        views.hqSwitch.setSelected(isHqEnabled == 1);
        SettingContentShowTriggerEvent triggerEvent = new SettingContentShowTriggerEvent();
        EventBus.getInstance().publish(triggerEvent);
    }

    /**
     * In either case the panel ends GONE, the tip is hidden, its timer is stopped and the settings
     * button is unselected.
     */
    void hideSettingContent(boolean animation) {
        if (animation) {
            views.settingContent.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(getContext(), getHideAnimRes());
            setViewVisibility(views.settingContent, View.GONE);
            views.settingContent.startAnimation(anim);
        } else {
            setViewVisibility(views.settingContent, View.GONE);
        }

        hideGuideTips();
        guideTipTimer.stop();

        setViewSelected(views.cameraSettingButton, false);
    }

    /**
     * Acts only when the settings button is selected, i.e. the panel is open. Otherwise it returns
     * without touching the tip or the timer.
     */
    public void dismissSettingContent(boolean animation) {
        if (isViewSelected(views.cameraSettingButton)) {
            if (animation) {
                views.settingContent.clearAnimation();
                Animation anim = AnimationUtils.loadAnimation(getContext(), getHideAnimRes());
                setViewVisibility(views.settingContent, View.GONE);
                views.settingContent.startAnimation(anim);
                setViewSelected(views.cameraSettingButton, false);
            } else {
                setViewVisibility(views.settingContent, View.GONE);
                setViewSelected(views.cameraSettingButton, false);
            }
        } else {
            return;
        }

        hideGuideTips();
        guideTipTimer.stop();
    }

    /**
     * Always false, so the getters below return the 27 dp margin and the non-offset animations.
     */
    private boolean isOffsetLayout() {
        return false;
    }

    /**
     * Example: 27 dp is about 81 px at 3x density.
     */
    private int getContentLeftMargin() {
        return MiscUtil.dpToPxApp(isOffsetLayout() ? 102.0f : 27.0f);
    }

    private int getShowAnimRes() {
        return isOffsetLayout() ? R.anim.anim_setting_content_show_offset : R.anim.anim_setting_content_show;
    }

    private int getHideAnimRes() {
        return isOffsetLayout() ? R.anim.anim_setting_content_hide_offset : R.anim.anim_setting_content_hide;
    }

    /**
     * All context lookups in this class go through AppCore.
     */
    private Context getContext() {
        return AppCore.getInstance().getContext();
    }

    /**
     * 0 gives "close", 1 gives "3s" and 2 gives "7s". Any other status falls back to "close".
     */
    private String getDelayTakeLabel(int status) {
        switch (status) {
            case 0: {
                return CLOSE_LABEL;
            }
            case 1: {
                return THREE_SECONDS;
            }
            case 2: {
                return SEVEN_SECONDS;
            }
        }
        return CLOSE_LABEL;
    }
}
