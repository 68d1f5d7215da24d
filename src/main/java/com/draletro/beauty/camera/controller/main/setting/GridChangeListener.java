package com.draletro.beauty.camera.controller.main.setting;

/**
 * The host side of the setting panels; SettingPanelManager hands one instance to both panels.
 */
public interface GridChangeListener {

    boolean isGridVisible();

    boolean isRatioVisible();

    /**
     * 设置
     * @param newWidth 预览宽度
     * @param newHeight 预览高度
     */
    void setPreviewSize(int newWidth, int newHeight);

    /**
     * 切换多宫格
     */
    void onFlashStateChanged(boolean style);

    /**
     * 切换比例
     */
    void setRatioEnabled(boolean style);

    /**
     * 获取当前模式
     */
    int getCurrentMode();

}
