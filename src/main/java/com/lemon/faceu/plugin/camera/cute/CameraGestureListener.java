/*
 * Contract between touch handling and the camera screen: implementations receive zoom distances
 * and raw touch-down and touch-up events, turn individual camera features on or off by boolean,
 * and are given a callback into CuteCameraFragment.
 */
package com.lemon.faceu.plugin.camera.cute;

import android.view.MotionEvent;

public interface CameraGestureListener {

    /**
     * 拖拽变焦
     */
    public void onScale(float distance);

    public void setCallback(CuteCameraFragment.CameraFragmentCallback callback);

    public void switchCamera(boolean enabled);

    public void setFlashEnabled(boolean enabled);

    /**
     * 点击聚焦
     */
    public void setFocusEnabled(boolean enabled);

    /**
     * 调整曝光
     */
    public void setExposureEnabled(boolean enabled);

    /**
     * 美妆设置
     */
    public void setBeautyEnabled(boolean enabled);

    public void setStickerEnabled(boolean enabled);

    public void setFilterEnabled(boolean enabled);

    public void setGridEnabled(boolean enabled);

    public void onTouchDown(MotionEvent event);

    public void onTouchUp(MotionEvent event);

    void onRelease();
}
