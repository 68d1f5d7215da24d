/*
 * Gives no-op defaults for SettingListener, so subclasses override only the events they handle.
 * Every boolean query returns false, meaning not showing, not handled or not consumed.
 * getTypeState is left unimplemented, which keeps the class abstract. Each concrete panel must
 * provide that method.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * @description 设置面板控制统一接口
 */
public abstract class SettingPanelBase implements SettingListener {

    /**
     * These are sequential ids 1 to 8, not bit flags. TYPE_RATIO (3) equals TYPE_LIGHT |
     * TYPE_CAMERA_SETTING, so they must never be combined with |.
     */
    public static final int TYPE_LIGHT = 0x1;
    public static final int TYPE_CAMERA_SETTING = 0x2;
    public static final int TYPE_RATIO = 0x3;
    public static final int TYPE_GRID = 0x4;
    public static final int TYPE_FILTER = 0x5;
    public static final int TYPE_BEAUTY = 0x6;
    public static final int TYPE_TIMER = 0x7;
    public static final int TYPE_MIRROR = 0x8;

    @Override
    public void onShow() {

    }

    @Override
    public boolean isSettingShowing() {
        return false;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Returning false lets the caller's own back handling run.
     */
    @Override
    public boolean onBackPressedHandled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onTouch(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onGenericMotion(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onTouchStart() {

    }

    @Override
    public void onTouchEnd() {

    }

    @Override
    public boolean isTouchConsumed() {
        return false;
    }

    @Override
    public boolean isClickConsumed() {
        return false;
    }

    @Override
    public void onLayoutChanged() {

    }

    @Override
    public void onZoom(float ratio) {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onOrientationChanged() {

    }

    @Override
    public void setRatioVisible(boolean visible) {

    }

    @Override
    public void setFilterVisible(boolean visible) {

    }

    @Override
    public void setMultiGridVisible(boolean visible) {

    }

    @Override
    public boolean isTypeShowing(int type) {
        return false;
    }

    @Override
    public void onTypeSelected(int type) {

    }

    public void resetSettingState() {

    }

    @Override
    public void onOpenSettings() {

    }

    @Override
    public void onCloseSettings() {

    }

}
