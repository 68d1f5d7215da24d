/*
 * Adapts the SettingListener callbacks to a CameraSettingController built in the constructor,
 * forwarding lifecycle, input and layout events to it. Most input decisions rest on one piece of
 * controller state: whether TYPE_CAMERA_SETTING is selected. While it is, touches, generic motion,
 * the back key and the consumption queries dismiss the content and report the event as handled.
 * Otherwise they fall back to the SettingPanelBase defaults. The setting button is disabled in
 * onPause and enabled again in onResume and onDestroy.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 相机设置界面按钮管理类
 */
public class CameraSettingPanel extends SettingPanelBase {

    /**
     * Holds all panel state; every override reads or changes it only through this controller.
     */
    private CameraSettingController settingContent;

    /**
     * The same host is handed to the controller; this class keeps its own reference only for the
     * grid and ratio checks in onBackPressedHandled.
     */
    private GridChangeListener settingHost;

    public CameraSettingPanel(View parentView, GridChangeListener settingHost, SettingPanelCallback callback) {
        settingContent = new CameraSettingController(parentView, settingHost, callback);
        this.settingHost = settingHost;
    }

    @Override
    public void onShow() {
        super.onShow();
        // super.onShow() is the empty default in SettingPanelBase, so the visible effect comes
        // from this controller call alone.
        settingContent.hideSettingPanel();

    }
    /**
     * Unlike the other callers, which pass a constant, this one hands the caller's flag straight
     * to dismissSettingContent.
     */
    @Override
    public void setRatioVisible(boolean visible) {
        // 隐藏设置面板
        settingContent.dismissSettingContent(visible);
    }

    @Override
    public boolean isSettingShowing() {
        // This reports whether TYPE_CAMERA_SETTING is selected.
        return settingContent.isTypeSelected(TYPE_CAMERA_SETTING);
    }

    @Override
    public void onHide() {
        // 隐藏设置面板
        settingContent.dismissSettingContent(true);
    }

    @Override
    public void onDestroy() {
        // Same call as in onResume, undoing the disable done in onPause.
        settingContent.enableSettingButton();
    }

    @Override
    public void onPause() {
        settingContent.disableSettingButton();
    }

    @Override
    public boolean onBackPressedHandled() {
        // Handles back in two stages. If camera settings are selected, it dismisses them and
        // consumes the press. Otherwise it still dismisses, then consumes the press if the grid
        // type is selected or the host reports the grid or ratio visible. Example: settings not
        // selected and the host grid visible gives dismissSettingContent(true), then true.
        boolean handled = false;
        if (settingContent.isTypeSelected(TYPE_CAMERA_SETTING)) {
            settingContent.dismissSettingContent(true);
            handled = true;
        }
        if (handled) {
            return true;
        }
        // Runs even when the press ends up not consumed and false is returned.
        settingContent.dismissSettingContent(true);
        if (settingContent.isTypeSelected(TYPE_GRID) || settingHost.isGridVisible() || settingHost.isRatioVisible()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Volume keys close the content but return false, so the caller can still act on the key.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            settingContent.dismissSettingContent(true);
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike onBackPressedHandled, this consumes back only when camera settings are
            // selected; the grid and ratio state are not checked.
            if (settingContent.isTypeSelected(TYPE_CAMERA_SETTING)) {
                settingContent.dismissSettingContent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onGenericMotion(MotionEvent motionEvent) {
        if (settingContent.isTypeSelected(TYPE_CAMERA_SETTING)) {
            settingContent.dismissSettingContent(true);
            return true;
        }
        return super.onGenericMotion(motionEvent);
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        if (settingContent.isTypeSelected(TYPE_CAMERA_SETTING)) {
            settingContent.dismissSettingContent(true);
            return true;
        }
        return super.onTouch(motionEvent);
    }

    @Override
    public void onOpenSettings() {
        // 隐藏设置面板
        settingContent.dismissSettingContent(true);
    }

    @Override
    public void onCloseSettings() {
        // 隐藏设置面板
        settingContent.dismissSettingContent(false);
    }

    @Override
    public void onTouchEnd() {
        // 隐藏设置面板
        settingContent.dismissSettingContent(true);
    }

    @Override
    public boolean isTouchConsumed() {
        // isTypeShowing in this class reads the same controller selection, but this path dismisses
        // with false where onTouch passes true.
        if (isTypeShowing(TYPE_CAMERA_SETTING)) {
            settingContent.dismissSettingContent(false);
            return true;
        }
        return super.isTouchConsumed();
    }

    @Override
    public boolean isClickConsumed() {
        if (isTypeShowing(TYPE_CAMERA_SETTING)) {
            settingContent.dismissSettingContent(false);
            return true;
        }
        return super.isClickConsumed();
    }

    @Override
    public void onLayoutChanged() {
        // 同步设置项
        settingContent.syncCameraSettings();
    }

    @Override
    public void onZoom(float ratio) {
        // 设置设置按钮透明度
        settingContent.setSettingButtonAlpha(ratio);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        settingContent.setStatusBackground(width, height);
    }

    @Override
    public void onResume() {
        settingContent.enableSettingButton();
        // 隐藏设置按钮
        settingContent.hideSettingButton();
    }

    @Override
    public void onOrientationChanged() {
        // 显示设置按钮
        settingContent.showSettingButton();
    }

    @Override
    public void setMultiGridVisible(boolean visible) {
        settingContent.setSoftLightState(visible);
    }

    @Override
    public boolean isTypeShowing(int type) {
        // Overrides the base default, which always reports false.
        boolean selected = settingContent.isTypeSelected(type);
        return selected;
    }

    @Override
    public int getTypeState(int type) {
        // SettingPanelBase does not implement getTypeState, so this concrete class must supply it.
        return settingContent.getStatus(type);
    }

    @Override
    public void resetSettingState() {
        // Does nothing unless camera settings are selected; reached through
        // SettingPanelManager.resetSettingState.
        if (settingContent.isTypeSelected(TYPE_CAMERA_SETTING)) {
            settingContent.dismissSettingContent(false);
        }
    }
}
