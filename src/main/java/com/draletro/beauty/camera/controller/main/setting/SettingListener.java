package com.draletro.beauty.camera.controller.main.setting;

import android.support.annotation.Px;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * @description 设置界面操作统一接口
 */
public interface SettingListener {

    /**
     * 状态栏显示
     */
    void onShow();

    /**
     * 状态栏隐藏
     */
    void onHide();

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * Boolean callbacks return true when the event was consumed. SettingPanelManager chains panels
     * with ||, so a panel returning true keeps later panels from seeing the event. In the manager,
     * onPause disables the setting and grid buttons, and onDestroy enables them again.
     */
    void onPause();

    /**
     * 处理返回键
     */
    boolean onBackPressedHandled();

    /**
     * 关闭设置界面时，进行的一系列操作
     */
    void onCloseSettings();

    /**
     * 创建设置界面先，进行的预处理
     */
    void onOpenSettings();

    /**
     * 监听按键
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * 处理屏幕上的点击按键
     */
    boolean onTouch(MotionEvent motionEvent);

    /**
     * 处理键盘的相应事件
     */
    boolean onGenericMotion(MotionEvent motionEvent);

    /**
     * 屏幕 touch down 时调用
     */
    void onTouchStart();

    /**
     * 设置界面是否显示
     */
    boolean isSettingShowing();

    /**
     * 重置设置界面的状态
     */
    void onReset();

    /**
     * 屏幕 touch up 时调用
     */
    void onTouchEnd();

    /**
     * 触点事件是否被消费
     */
    boolean isTouchConsumed();

    /**
     * 点击事件是否被消费
     */
    boolean isClickConsumed();

    /**
     * 界面重布局
     */
    void onLayoutChanged();

    /**
     * 摄像头变焦比例发生变化
     * 例如调整焦段等操作的时候会调用
     */
    void onZoom(float ratio);

    /**
     * 监听预览尺寸变化
     * @param width 宽
     * @param height 高
     */
    void onSizeChanged(int width, @Px int height);

    /**
     * 界面resume状态
     */
    void onResume();

    /**
     * 监听手机方向变化
     */
    void onOrientationChanged();

    /**
     * 设置比例状态
     */
    void setRatioVisible(boolean visible);

    /**
     * 设置滤镜状态
     */
    void setFilterVisible(boolean visible);

    /**
     * 设置多格子状态
     */
    void setMultiGridVisible(boolean visible);

    /**
     * 设置特定类型的按钮是否已经点击
     */
    boolean isTypeShowing(int type);

    /**
     * 重置特定类型的状态
     */
    void onTypeSelected(int type);

    /**
     * 获取特定类型的状态
     */
    int getTypeState(int type);
}
