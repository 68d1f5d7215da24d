/*
 * Declares the view that GLSurfaceRender renders into and controls: it reports whether a texture
 * is ready on each frame, holds the output size used for crops, runs queued events on its GL
 * thread, and is told about queued commands, capture configs and lifecycle changes. FrameListener
 * receives frames as FrameSupplier objects, and DrawArgs bundles the geometry and decoded image
 * for processFrame.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.lm.camerabase.common.DecodedImage;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.render.FrameRender;

public interface RenderView<T extends GlView> {

    /**
     * Values for setVisibility.
     */
    int GONE = 0;

    int VISIBLE = 1;

    int INVISIBLE = 2;

    public interface FrameListener {

        void onReady();

        void onFrame(FrameSupplier frame);
    }

    class DrawArgs {

        int viewWidth;

        int viewHeight;

        int rotation;

        float[] vertices;

        float[] texCoords;

        DecodedImage frame;
    }

    void init();

    void release();

    void pause();

    void resume();

    void requestRender();

    void queueEvent(Runnable task);

    void setOutputSize(int width, int height);

    void setFrameRender(FrameRender render);

    void setCacheEnabled(boolean enable);

    void setVisibility(int visibility);

    void setDisplayMode(int mode);

    Point getOutputSize();

    void releaseTexture(int textureId);

    /**
     * GLSurfaceRender only draws a frame and hands it on when this returns true.
     */
    boolean isTextureReady(int textureId);

    void attachRenderer(CameraPipeline pipeline);

    void flushRender();

    void clearBuffers();

    void pauseRendering();

    void resumeRendering();

    void processFrame(DrawArgs args, CaptureAction config, DetectionGate gate);

    void applyConfig(CaptureAction config);

    Bitmap captureRegion(int rotation, Rect crop);

    void setFrontRenderSelected(boolean selected);

    void setGlView(T view);

    void notifyTaskQueued();
}
