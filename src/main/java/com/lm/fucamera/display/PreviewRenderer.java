/*
 * Extends the pipeline with camera-preview features; GLSurfaceRender checks for this type to flush
 * pending frames after each draw and to send FLAG_FRAME capture actions to applyCaptureAction.
 */
package com.lm.fucamera.display;

import com.lm.fucamera.camera2.CameraController;
import com.lm.fucamera.capture.CaptureAction;

public interface PreviewRenderer extends CameraPipeline {

    interface PreviewCallback {

        void onPreviewFrame(byte[] frame, int width, int height);
    }

    void setPreviewCallback(PreviewCallback callback);

    /**
     * Output size of the camera frames the pipeline renders.
     */
    void setPreviewSize(int width, int height);

    void applyCaptureAction(CaptureAction config);

    CameraController getCamera();

    void flushPendingFrames();
}
