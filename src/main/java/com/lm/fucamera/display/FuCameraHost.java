/*
 * Declares what a camera display host offers: posting work to the GL thread, requesting renders,
 * swapping the frame render and forwarding lifecycle calls.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.render.FrameRender;

public interface FuCameraHost {

    void runOnGLThread(Runnable action);

    void requestRender();

    void destroyAll();

    void setFrameRender(FrameRender render);

    void setFaceDetectListener(CameraPipeline.FaceDetectListener listener);

    SurfaceRenderCore getFuCameraCore();

    void onResume();

    void onPause();

    float getPictureRatio();
}
