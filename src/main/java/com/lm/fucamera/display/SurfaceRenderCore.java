/*
 * Owns the render pipeline behind a camera preview. The constructor checks for OpenGL ES 2.0,
 * builds an image provider and a display render, and joins both in a GLSurfaceRender.
 * attachSurfaceView makes that pipeline the renderer of a GLSurfaceView in on-demand mode and
 * gives the display render a GlView adapter to reach the view. After the first layout, the surface
 * size is fitted into the view bounds. destroy releases the pipeline on the GL thread and blocks
 * the caller until that is done.
 */
package com.lm.fucamera.display;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.ViewTreeObserver;

import com.lm.camerabase.config.RenderConfig;
import com.lm.camerabase.utils.CameraLog;
import com.lm.fucamera.camera.CameraController;
import com.lm.fucamera.render.NormalFrameRender;
import com.lm.fucamera.render.FrameRender;
import com.lm.fucamera.crop.CropRegion;
import com.lm.fucamera.recorder.ProcessListener;

public class SurfaceRenderCore {
    static final String TAG = "FuImageCore";

    /**
     * 默认预览宽高尺寸
     */
    static final int DEFAULT_WIDTH = 720;
    static final int DEFAULT_HEIGHT = 1280;

    /**
     * 实际预览尺寸，由上层透传过来
     */
    protected int viewWidth = DEFAULT_WIDTH;
    /**
     * These are the bounds updateSurfaceSize fits the surface into. setViewSize accepts only
     * positive values, so the view ratio computed from them never divides by zero.
     */
    protected int viewHeight = DEFAULT_HEIGHT;

    protected RenderConfig renderConfig = new RenderConfig();

    /**
     * 开启后，surfaceView按照预览尺寸设置固定大小
     */
    private boolean fixedSizeEnabled = true;

    //图像源数据处理器
    protected CameraPipeline faceEngine;

    protected final RenderView<GlView> renderTargetHolder;

    //GLSurfaceView 管理的播放器渲染类
    protected final GLSurfaceRender pipeline;

    SurfaceRenderCore(Context context) {
        this(context, false);
    }

    SurfaceRenderCore(Context context, boolean isFrontCamera) {
        /**
         * 检测判断是否是opengl es2.0
         */
        if (!isGlEs2Supported(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        //相机源数据处理器
        faceEngine = new CameraV1TextureImageProvider();

        //相机数据信息渲染器, 控制渲染
        renderTargetHolder = new DisplayRender(renderConfig);
        // The cache is enabled only when the device reports OpenGL ES 3.0 or later, although the
        // EGL context is still requested as version 2.
        renderTargetHolder.setCacheEnabled(isGlEs3Supported(context));

        //GlSurfaceView: 控制相机数据渲染
        pipeline = new GLSurfaceRender(faceEngine, renderTargetHolder);
        // The provider and display render are created first because the pipeline takes both; the
        // frame render set here stays until setFrameRender replaces it.
        renderTargetHolder.setFrameRender(new NormalFrameRender());

        logBuildConfig();
    }

    private boolean isGlEs2Supported(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0, and a
        // device reporting 3.1 (0x30001) also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    protected boolean isGlEs3Supported(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

        return configurationInfo.reqGlEsVersion >= 0x30000;
    }

    /**
     * 获取相机控制器
     */
    public CameraController getCameraController() {
        if (null == cameraController) {
            cameraController = new CameraController(pipeline);
        }

        return cameraController;
    }

    protected CameraController cameraController;

    public void setRenderCallback(RenderListener run) {
        pipeline.setRenderCallback(run);
    }

    protected GLSurfaceView glSurfaceView;

    /**
     * 关联GlSurfaceView
     */
    public void attachSurfaceView(GLSurfaceView surfaceView) {
        glSurfaceView = surfaceView;

        // GLSurfaceView accepts the client version and config chooser only before setRenderer, and
        // setRenderMode only after it. The 8-bit RGBA chooser with a 16-bit depth buffer matches
        // the RGBA_8888 surface format.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        glSurfaceView.setRenderer(pipeline);
        //改为手动调用渲染模式
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // In on-demand mode nothing is drawn until asked, so a first frame is requested here.
        glSurfaceView.requestRender();

        // The display render uses this adapter to request frames, queue GL work and switch the
        // render mode on the surface view.
        renderTargetHolder.setGlView(new GlView() {
            @Override
            public void requestRender() {
                glSurfaceView.requestRender();
            }

            @Override
            public void queueEvent(Runnable r) {
                glSurfaceView.queueEvent(r);
            }

            @Override
            public void setMode(int mode) {
                glSurfaceView.setRenderMode(mode);
            }

        });

        // This runs updateSurfaceSize once after the first layout, when getWidth and getHeight
        // hold real values.
        glSurfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener());
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        // Non-positive sizes are ignored, keeping the last valid bounds or the 720x1280 default.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        updateSurfaceSize();
    }

    public void updateSurfaceSize() {
        if (glSurfaceView == null) {
            return;
        }

        int width = glSurfaceView.getWidth();
        int height = glSurfaceView.getHeight();
        // With fixed sizing on, a surface already inside the bounds is left as is; before layout
        // both dimensions are 0, so this also returns. With it off, the surface is always rescaled
        // to the bounds, even upward.
        if (fixedSizeEnabled && width <= viewWidth && height <= viewHeight) {
            return;
        }

        /**
         * 保障当前surface不会超出预览尺寸，不能大于预览view尺寸
         */
        if (width <= 0) {
            // A zero dimension, as before layout, takes the view's value so the ratio below stays
            // defined.
            width = viewWidth;
        }

        if (height <= 0) {
            height = viewHeight;
        }

        float ratio = width * 1.0f / height;
        float viewRatio = viewWidth * 1.0f / viewHeight;
        // The surface keeps its own aspect ratio and is scaled to touch the bounds on one side.
        // With bounds 720x1280 (ratio 0.5625), 1080x1440 (0.75) becomes 720x960. 1080x2340 (about
        // 0.4615) becomes 590x1280, the width truncated from 590.77. 1080x1920 matches exactly and
        // becomes 720x1280.
        if (ratio > viewRatio) {
            width = viewWidth;
            height = (int) (viewWidth / ratio);
        } else if (ratio < viewRatio) {
            height = viewHeight;
            width = (int) (viewHeight * ratio);
        } else {
            width = viewWidth;
            height = viewHeight;
        }

        glSurfaceView.getHolder().setFixedSize(width, height);
    }

    /**
     * 设置相机帧输出尺寸
     */
    public void setPreviewSize(int width, int height) {
        // Only providers that implement PreviewRenderer take a preview size; for any other
        // provider the call does nothing.
        if (faceEngine instanceof PreviewRenderer) {
            ((PreviewRenderer) faceEngine).setPreviewSize(width, height);
        }
    }

    /**
     * 设置图像数据处理回调
     */
    public void setProcessListener(ProcessListener listener) {
        pipeline.setProcessListener(listener);
    }

    public void prepareRender() {
        pipeline.detachImageSource();
    }

    /**
     * 设置检测标记
     */
    public void setDetectFlags(String flags) {
        // The flags string is handed to the provider as its data path, and the call is skipped
        // while no provider is set.
        if (faceEngine != null) {
            faceEngine.setDataPath(flags);
        }
    }

    /**
     * 设置人脸信息回调
     */
    @Deprecated
    public void setFaceDetectListener(CameraPipeline.FaceDetectListener FaceDetectListener) {
        faceEngine.setFaceDetectListener(FaceDetectListener);
    }

    /**
     * 设置数据处理间隔
     */
    public void setDetectInterval(int interval) {
        faceEngine.setFrameInterval(interval);
    }

    /**
     * 获取预览尺寸
     */
    public Point getPreviewSize() {
        return renderTargetHolder.getOutputSize();
    }

    /**
     * 切换相机
     */
    public void setFaceDetectMode(int id) {
        // The id is passed to the provider as its camera id.
        faceEngine.setCameraId(id);
    }

    public void setFaceProcessor(DisplayCapabilities callback) {
        faceEngine.setCameraListener(callback);
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * 设置渲染
     */
    public void setFrameRender(FrameRender runnable) {
        renderTargetHolder.setFrameRender(runnable);
        // A change shows only on the next draw, and in on-demand mode a draw happens only when
        // requested, so one is requested here.
        requestRender();
    }

    /**
     * Set the display mode of the render target.
     */
    public void setRenderFrameRate(int frameRate) {
        renderTargetHolder.setDisplayMode(frameRate);
    }


    /**
     * 全部回收
     */
    public void destroy() {
        CameraLog.info(TAG, "uninit all, surfaceView: " + glSurfaceView);
        // The pipeline's GL objects must be released on the GL thread, and the caller blocks on a
        // private lock until that runnable sets the flag. A one-element array holds the flag
        // because the anonymous class can capture only final locals. The flag starts true without
        // a surface view, so nothing is queued and no wait happens.
        final Object lock = new Object();
        final boolean[] released = {glSurfaceView == null};
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (pipeline != null) {
                        pipeline.release();
                    }

                    // Setting the flag and notifying under the same lock keeps the waiter from
                    // missing the signal between its check and its wait.
                    synchronized (lock) {
                        released[0] = true;
                        lock.notifyAll();
                    }
                }
            });
        }

        // 等待GL线程释放完成
        synchronized (lock) {
            // Looping on the flag covers spurious wakeups. An interrupt ends the wait early, so
            // destroy can return before the release has run.
            while (!released[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * 设置拍照回调
     */
    public void setPictureCallback(CameraPipeline.PictureCallback callback) {
        faceEngine.setPictureCallback(callback);
    }

    /**
     * 清除拍照回调
     */
    public void removePictureCallback(CameraPipeline.PictureCallback callback) {
        faceEngine.removePictureCallback(callback);
    }

    /**
     * 刷新渲染
     */
    public void flushRender() {
        pipeline.flushRender();
    }

    /**
     * 将帧渲染交给渲染管线
     */
    public void queueFrameRender(FrameRender pictureRunnable) {
        pipeline.queueFrameRender(pictureRunnable);
    }

    /**
     * 获取surface屏幕宽高比
     */
    public float getPictureRatio() {
        return pipeline.getPipeline().getPictureRatio();
    }

    /**
     * 设置是否需要镜像
     */
    public void setMirrorEnabled(boolean isMirror) {
        pipeline.setFrontRenderSelected(isMirror);
    }

    /**
     * 设置裁剪区域
     */
    public void setCropRegion(CropRegion cropRegion) {
        pipeline.setFilterParams(cropRegion);
    }

    /**
     * 获取当前人脸管理器数据类型
     */
    public SourceType getFaceEngineType() {
        // Any provider that is not a TextureFaceEngine counts as YUV; the
        // CameraV1TextureImageProvider the constructor sets is a TextureFaceEngine.
        if (faceEngine instanceof TextureFaceEngine) {
            return SourceType.SURFACE_TEXTURE;
        } else {
            return SourceType.YUV;
        }
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    public enum ScaleMode {
        /**
         * scale to fit with letterbox
         */
        CENTER_INSIDE,
        /**
         * scale to fit the container by cropping the image
         */
        CENTER_CROP
    }

    public enum SourceType {
        SURFACE_TEXTURE, YUV
    }

    private void logBuildConfig() {
        // Writes a single log entry of fixed build details for both modules under its own tag,
        // once per construction.
        StringBuilder sb = new StringBuilder();
        sb.append("**************************FuCamera BuildConfig begin**************************\n");
        sb.append("camerabase:\n");
        sb.append("[branch      ] ").append("lite").append("\n");
        sb.append("[revision    ] ").append("444").append("\n");
        sb.append("[commitId    ] ").append("b4a5fab5164e05c31898ada28fee6ba50d781e57").append("\n");
        sb.append("[time        ] ").append("2018/10/08 17:09:55.974").append("\n");
        sb.append("[versionName ] ").append("lite-SNAPSHOT").append("\n\n");
        sb.append("fucamera:\n");
        sb.append("[branch      ] ").append("lite").append("\n");
        sb.append("[revision    ] ").append("444").append("\n");
        sb.append("[commitId    ] ").append("b4a5fab5164e05c31898ada28fee6ba50d781e57").append("\n");
        sb.append("[time        ] ").append("2018/10/08 17:09:55.891").append("\n");
        sb.append("[versionName ] ").append("lite-SNAPSHOT").append("\n");
        sb.append("**************************FuCamera BuildConfig end**************************\n");
        CameraLog.info("FuCamera_BuildConfig", sb.toString());
    }

    /**
     * Whether the composition grid is shown over the preview.
     */
    protected boolean gridEnabled = false;

    public void setGridEnabled(boolean enabled) {
        gridEnabled = enabled;
        requestRender();
    }

    public void setFixedSizeEnabled(boolean fixEnable) {
        // Sizing is re-run at once, so turning the flag off rescales the current surface without
        // waiting for a layout.
        fixedSizeEnabled = fixEnable;

        updateSurfaceSize();
    }

    class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // The listener is removed before sizing so later layouts, including any caused by
            // setFixedSize, do not call back. removeGlobalOnLayoutListener is the name available
            // below API 16, hence the suppression.
            glSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            updateSurfaceSize();
        }
    }
}
