/*
 * Drives the same pipeline as its base class from an external GL loop instead of a GLSurfaceView.
 * A FuCameraTextureView supplies the GL thread and the GlView adapter, and the GLRender callbacks
 * forward surface creation, resize, drawing and teardown to the pipeline. These callbacks do
 * nothing, except teardown, until setGlContext has stored a GL object and an EGL config.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.opengl.GLES20;

import com.lm.camerabase.b.GLRender;
import com.lm.camerabase.utils.CameraLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class TextureRenderCore extends SurfaceRenderCore implements GLRender {

    private FuCameraTextureView textureView;
    private GL mGL;
    private EGLConfig mEglConfig;
    /**
     * 外部设置的预览区域宽高
     */
    private int surfaceWidth = 480;
    /**
     * This is the preview size passed alongside the surface size in onSurfaceChanged; it is
     * 480x864 until setViewSize is called.
     */
    private int surfaceHeight = 864;

    public TextureRenderCore(Context context) {
        super(context, true);
    }

    /**
     * 关联textureView
     */
    public void setTextureView(FuCameraTextureView textureView) {
        this.textureView = textureView;
        renderTargetHolder.setGlView(new GlView() {
            @Override
            public void requestRender() {
                TextureRenderCore.this.textureView.requestRender();
            }

            @Override
            public void queueEvent(Runnable r) {
                TextureRenderCore.this.textureView.runOnGLThread(r);
            }

            @Override
            public void setMode(int mode) {
                TextureRenderCore.this.textureView.setRenderMode(mode);
            }

        });
    }

    public void setGlContext(GL gL10, EGLConfig config) {
        mGL = gL10;
        mEglConfig = config;
    }

    @Override
    public void setViewSize(int w, int h) {
        // Unlike the base class, this neither rejects non-positive sizes nor resizes a surface; a
        // new size takes effect only at the next onSurfaceChanged.
        surfaceWidth = w;
        surfaceHeight = h;
    }

    public void releaseEngine() {
        // The provider is released on the calling thread, while its GL resources are freed later
        // through a runnable queued on the texture view's GL thread.
        faceEngine.release();
        //释放掉之前的gl上下文创建的资源
        if (textureView != null) {
            textureView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    faceEngine.releaseGlResources();
                }
            });
        }
    }

    @Override
    public void requestRender() {
        if (textureView != null) {
            textureView.requestRender();
        }
    }

    @Override
    public void destroy() {
        CameraLog.info(TAG, "uninit all");
        // Unlike the base destroy, nothing waits for the queued release, and with no texture view
        // attached nothing is released at all.
        if (textureView != null) {
            faceEngine.release();
            textureView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (pipeline != null) {
                        pipeline.release();
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated() {
        if (pipeline != null && mGL != null && mEglConfig != null) {
            pipeline.onSurfaceCreated((GL10) mGL, mEglConfig);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        if (pipeline != null && mGL != null && mEglConfig != null) {
            pipeline.setSurfaceSize((GL10) mGL, width, height, surfaceWidth, surfaceHeight);
        }
        //先主动绘制一帧
        onDrawFrame();
    }

    @Override
    public void onDrawFrame() {
        if (pipeline != null && mGL != null && mEglConfig != null) {
            pipeline.onDrawFrame((GL10) mGL);
            // glFinish blocks until all issued GL commands complete, so the frame is finished when
            // this returns.
            GLES20.glFinish();
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        // Unlike the other callbacks, this release does not require a stored GL context.
        if (pipeline != null) {
            pipeline.release();
        }
    }
}
