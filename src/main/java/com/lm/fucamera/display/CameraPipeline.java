/*
 * Declares the camera pipeline contract that GLSurfaceRender drives: init runs when a GL surface
 * is created, setViewSize when its size changes, start from a queued command on the GL thread, and
 * releaseGlResources through the view's event queue. GatedDetector forwards frames to detectFaces,
 * and createCropRegion turns a normalized output rectangle into the crop that the renderer resizes
 * its buffers for.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lm.camerabase.detect.FrameData;
import com.lm.fucamera.crop.DetectResult;

public interface CameraPipeline {

    interface PictureCallback {

        void onPictureTaken(Bitmap pictureBitmap);

        void onPictureFailed();
    }

    @Deprecated
    interface FaceDetectListener {

        void onFaceStart();

        void onFacesDetected(Rect rect, PointF[] mark);
    }

    interface AttachListener {
        void onAttached(CameraPipeline render);
    }

    void setFrameInterval(long minimumInterval);

    void setCameraListener(DisplayCapabilities listener);

    Point getPreviewSize();

    void setDataPath(String dataPath);

    @Deprecated
    void setFaceDetectListener(FaceDetectListener listener);

    void setRenderView(RenderView renderView);

    void setAttachListener(AttachListener listener);

    void setPictureCallback(PictureCallback captureCallback);

    void removePictureCallback(PictureCallback pictureCallback);

    int getStatus();

    boolean isRunning();

    void init();

    void start();

    void stop();

    void setCameraId(int backFacing);

    void resume();

    void pause();

    void release();

    Bitmap captureBitmap();

    float getPictureRatio();

    void releaseGlResources();

    void setViewSize(int width, int height);

    /**
     * GatedDetector calls this once its latch opens or its one-second wait runs out.
     */
    int detectFaces(FrameData frame, int frameWidth, int frameHeight);

    void pauseProcessing();

    void resumeProcessing();

    int getTextureId(FrameSupplier.FrameData frame);

    DetectResult createCropRegion(RectF rectF);
}
