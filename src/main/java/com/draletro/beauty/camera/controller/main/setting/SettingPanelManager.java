/*
 * Binds two panels to child views of the given parent: a CameraSettingPanel for the settings
 * content and a GridSettingController for the multi-grid content. It fans SettingListener events
 * out to them. Most events reach only the camera panel; key, touch, zoom, size, lifecycle, ratio
 * visibility and reset reach both. Filter visibility and onTypeSelected reach only the grid
 * controller. The manager passes itself to both constructors, and its resetSettingState resets
 * both panels together.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;

/**
 * 设置界面统一管理类
 */
public class SettingPanelManager implements SettingListener, SettingPanelCallback {

    private CameraSettingPanel cameraSettingPanel;
    private GridSettingController multiGridPanel;

    public SettingPanelManager(View parent, GridChangeListener settingHost) {
        // Each panel gets its own container looked up under parent, so parent must hold both ids.
        View settingContentView = parent.findViewById(R.id.rl_camera_setting_content);
        cameraSettingPanel = new CameraSettingPanel(settingContentView, settingHost, this);

        View multiGridView = parent.findViewById(R.id.rl_multi_grid_content);
        multiGridPanel = new GridSettingController(multiGridView, settingHost, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // || short-circuits: when the camera panel consumes the key, the grid controller never
        // sees it. A volume key returns false from the camera panel, so it reaches the grid
        // controller too.
        return cameraSettingPanel.onKeyDown(keyCode, keyEvent) || multiGridPanel.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean isSettingShowing() {
        return cameraSettingPanel.isSettingShowing();
    }

    @Override
    public void onShow() {
        cameraSettingPanel.onShow();
    }

    @Override
    public void onHide() {
        cameraSettingPanel.onHide();
    }

    @Override
    public void onDestroy() {
        cameraSettingPanel.onDestroy();
        // Pairs with onPause: the grid panel's clicks are disabled there and enabled again in onResume and here.
        multiGridPanel.enableClick();
    }

    @Override
    public void onPause() {
        cameraSettingPanel.onPause();
        multiGridPanel.disableClick();
    }

    @Override
    public boolean onBackPressedHandled() {
        return cameraSettingPanel.onBackPressedHandled();
    }

    @Override
    public void onCloseSettings() {
        cameraSettingPanel.onCloseSettings();
    }

    @Override
    public void onOpenSettings() {
        cameraSettingPanel.onOpenSettings();
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        // Same order as onKeyDown: the grid controller is asked only when the camera panel did not
        // consume the touch.
        return cameraSettingPanel.onTouch(motionEvent) || multiGridPanel.onTouch(motionEvent);
    }

    @Override
    public boolean onGenericMotion(MotionEvent motionEvent) {
        return cameraSettingPanel.onGenericMotion(motionEvent);
    }

    @Override
    public void onTouchStart() {
        // CameraSettingPanel does not override onTouchStart, so this reaches the empty default in
        // SettingPanelBase.
        cameraSettingPanel.onTouchStart();
    }

    @Override
    public void onReset() {
        // Also reaches the empty SettingPanelBase default, since CameraSettingPanel does not
        // override onReset.
        cameraSettingPanel.onReset();
    }

    @Override
    public void onTouchEnd() {
        cameraSettingPanel.onTouchEnd();
    }

    @Override
    public int getTypeState(int type) {
        return cameraSettingPanel.getTypeState(type);
    }

    @Override
    public boolean isTouchConsumed() {
        return cameraSettingPanel.isTouchConsumed();
    }

    @Override
    public boolean isClickConsumed() {
        return cameraSettingPanel.isClickConsumed();
    }

    @Override
    public void onLayoutChanged() {
        cameraSettingPanel.onLayoutChanged();
    }

    @Override
    public void onZoom(float ratio) {
        cameraSettingPanel.onZoom(ratio);
        // The same zoom ratio drives the alpha of both panels' buttons.
        multiGridPanel.setButtonAlpha(ratio);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        cameraSettingPanel.onSizeChanged(width, height);
        // Both panels get the same preview width and height.
        multiGridPanel.onItemChanged(width, height);
    }

    @Override
    public void onResume() {
        cameraSettingPanel.onResume();
        // Re-enables the grid clicks disabled in onPause, then hides the grid button, as the
        // camera panel does with its own button.
        multiGridPanel.enableClick();
        multiGridPanel.hideButton();
    }

    @Override
    public void onOrientationChanged() {
        cameraSettingPanel.onOrientationChanged();
    }

    @Override
    public void setRatioVisible(boolean visible) {
        cameraSettingPanel.setRatioVisible(visible);
        // The same visibility flag goes to both panels.
        multiGridPanel.onPanelChanged(visible);
    }

    @Override
    public void setFilterVisible(boolean visible) {
        // Goes only to the grid controller; CameraSettingPanel would only have run the base no-op
        // here.
        multiGridPanel.setButtonVisible(visible);
    }

    @Override
    public void setMultiGridVisible(boolean visible) {
        cameraSettingPanel.setMultiGridVisible(visible);
    }

    @Override
    public boolean isTypeShowing(int type) {
        return cameraSettingPanel.isTypeShowing(type);
    }

    @Override
    public void onTypeSelected(int type) {
        // The type id is passed on as the grid style.
        multiGridPanel.setGridStyle(type);
    }

    @Override
    public void resetSettingState() {
        // The camera panel resets only if its settings are selected; the grid controller is then
        // asked to hide its panel.
        cameraSettingPanel.resetSettingState();
        multiGridPanel.hidePanelIfSelected();
    }
}
