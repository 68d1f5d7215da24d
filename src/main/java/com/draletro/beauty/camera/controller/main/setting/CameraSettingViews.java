/*
 * Finds every view of the camera settings panel and its toolbar once, in the constructor, and
 * keeps them in fields. It also offers helpers that set listeners, alpha, visibility and selection
 * and do nothing for a null view. Some views are searched under the layout passed in, while the
 * settings buttons, switches, containers, light layout and guide tip are searched from that
 * layout's root view, so they may lie outside the given subtree. The fields are protected so
 * classes in the same package read them directly.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.EffectsButtonStatus;

/**
 * 主界面UI
 *
 */
public class CameraSettingViews {

    /**
     * The layout given to the constructor. findViewById searches only this view.
     */
    private View rootView;

    protected RelativeLayout settingContent;
    protected ImageView settingArrow;

    protected TextView settingText;

    protected LinearLayout actionToolbar;
    protected EffectsButton cameraSettingButton;
    protected EffectsButtonStatus timelapseButton;
    protected EffectsButton touchButton;
    protected SwitchLightLayout switchLightLayout;
    protected EffectsButton settingsButton;
    protected TextView timelapseText;
    protected TextView touchText;

    protected EffectsButton compositionButton;
    protected TextView compositionText;

    //是否高清拍照设置选项
    protected ImageButton hqSwitch;
    //是否保存照片
    protected ImageButton autoSaveSwitch;
    //是否保存照片选项父容器
    protected ViewGroup autoSaveContent;
    //高清选项父容器
    protected ViewGroup hqContent;
    //开关提示
    protected TextView guideTipsText;


    public CameraSettingViews(View rootView) {
        this.rootView = rootView;
        findViews();
    }

    private void findViews() {
        // This local shadows the field. Lookups through the plain rootView below search the
        // window's root view, while this.rootView lookups search only the given layout.
        View rootView = this.rootView.getRootView();

        settingContent = (RelativeLayout) this.rootView.findViewById(R.id.rl_camera_setting_content);
        settingArrow = (ImageView) this.rootView.findViewById(R.id.iv_camera_setting_content_arrow);
        actionToolbar = (LinearLayout) this.rootView.findViewById(R.id.ll_camera_setting_action_tool);

        timelapseButton = (EffectsButtonStatus) this.rootView.findViewById(R.id.btn_camera_time_lapse);
        compositionButton = (EffectsButton) this.rootView.findViewById(R.id.btn_composition);
        touchButton = (EffectsButton) this.rootView.findViewById(R.id.btn_camera_touch);
        settingsButton = (EffectsButton) rootView.findViewById(R.id.btn_camera_settings);
        // Starts unclickable. CameraSettingController.initButtons makes it clickable after binding
        // its listener.
        settingsButton.setClickable(false);

        touchText = (TextView) this.rootView.findViewById(R.id.tv_camera_touch);
        compositionText = (TextView) this.rootView.findViewById(R.id.tv_composition);
        timelapseText = (TextView) this.rootView.findViewById(R.id.tv_camera_time_lapse);
        settingText = (TextView) this.rootView.findViewById(R.id.tv_camera_setting);
        cameraSettingButton = (EffectsButton) rootView.findViewById(R.id.btn_camera_setting);

        hqSwitch = (ImageButton) rootView.findViewById(R.id.switch_hq_btn);
        autoSaveSwitch = (ImageButton) rootView.findViewById(R.id.switch_auto_save_btn);
        hqContent = (ViewGroup) rootView.findViewById(R.id.hq_content);
        switchLightLayout = (SwitchLightLayout) rootView.findViewById(R.id.rl_switch_light);
        guideTipsText = ((TextView) rootView.findViewById(R.id.setting_guide_tips));
        autoSaveContent = (ViewGroup) rootView.findViewById(R.id.auto_save_content);
    }

    public View findViewById(@IdRes int id) {
        return this.rootView.findViewById(id);
    }

    /**
     * A null button is skipped silently, so a layout without that id does not throw here.
     */
    public void bindButtonListener(EffectsButton button, EffectsButton.EffectClickListener listener) {
        if (button != null) {
            button.setOnClickEffectButtonListener(listener);
        }
    }

    public void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setViewSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * A null view counts as unselected.
     */
    public boolean isViewSelected(View view) {
        return (view != null && view.isSelected());
    }
}
