/*
 * Declares a rendering endpoint that is fed raw frames with their size and rotation and draws into
 * a GL surface view through a filter group. It can record, and it takes string-keyed settings such
 * as the image rotation key.
 */
package com.lemon.faceu.plugin.camera.preview;

import android.opengl.GLSurfaceView;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

public interface RenderHost {
    String KEY_IMAGE_ROTATION_DEGREE = "key_image_rotation_degree";

    void feedFrame(byte[] bytes, int width, int height, int rotation);

    void setSurfaceView(GLSurfaceView surfaceView);

    void startRecording();
    void stopRecording();

    void setFilterGroup(GPUImageFilterGroupBase gpuImageFilterGroupBase);

    void setParam(String key, String value);

    boolean isRunning();

    void release();

    void setDetectFlags(String detectFlags);

    void setRotation(int rotate);
}
