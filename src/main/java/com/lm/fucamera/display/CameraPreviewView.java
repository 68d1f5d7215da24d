/*
 * Hosts the camera preview. It is a frame layout that creates a PreviewGLSurfaceView child and
 * builds a SurfaceRenderCore around it. Render, pause/resume and callback calls are forwarded to
 * one of the two. When the GL view detaches from the window, onViewDetached pauses it and destroys
 * the core, after which the core field is null.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lm.camerabase.event.EventMessage;
import com.lm.camerabase.event.EventTracker;
import com.lm.camerabase.utils.CameraLog;
import com.lm.fucamera.render.FrameRender;

public class CameraPreviewView extends FrameLayout implements PreviewGLSurfaceView.OnDetachListener,
    FuCameraHost {

    static final String TAG = "FuCameraView";

    //    filter render run in a GlSurfaceView renderer thread
    private PreviewGLSurfaceView cameraView;
    private SurfaceRenderCore core;

    public CameraPreviewView(Context context) {
        super(context);
        initView(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    @Override
    public void setFaceDetectListener(CameraPipeline.FaceDetectListener listener) {
        core.setFaceDetectListener(listener);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Event messages 0 and 1 bracket the setup: 0 is posted before the GL view is built and 1
        // after the detach listener is registered.
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(0));
        cameraView = new PreviewGLSurfaceView(context, attrs);
        this.addView(cameraView);
        // attachSurfaceView sets the EGL settings and renderer on the child, so the child has to
        // be created first.
        core = new SurfaceRenderCore(getContext());
        core.attachSurfaceView(cameraView);
        cameraView.setOnDetachingFromWindowListener(this);
        EventTracker.getInstance().getPublisher().post(EventMessage.obtain(1));
    }

    @Override
    public void runOnGLThread(Runnable r) {
        // Null runnables are dropped rather than queued on the GL thread.
        if (cameraView == null || r == null) {
            return;
        }
        cameraView.queueEvent(r);
    }

    @Override
    public SurfaceRenderCore getFuCameraCore() {
        return core;
    }

    @Override
    public void setFrameRender(FrameRender runnable) {
        core.setFrameRender(runnable);
        requestRender();
    }

    @Override
    public void requestRender() {
        cameraView.requestRender();
    }

    @Override
    public void onPause() {

        CameraLog.info(TAG, "pause gpuimage view and destroy filters");
        cameraView.onPause();
    }

    @Override
    public void onResume() {

        cameraView.onResume();
    }

    @Override
    public float getPictureRatio() {

        return core.getPictureRatio();
    }

    @Override
    public void destroyAll() {
        // Nulling core makes a second call a no-op; methods that use core without a check must not
        // run after this.
        if (core != null) {
            core.destroy();
            core = null;
        }
    }

    @Override
    public void onViewDetached(View view) {
        CameraLog.info(TAG, "onDetaching release all~~");
        onPause();
        destroyAll();
    }
}
