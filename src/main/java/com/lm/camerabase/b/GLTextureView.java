/*
 * Renders OpenGL ES 2 into a TextureView from a dedicated HandlerThread and forwards the surface
 * lifecycle to a GLRender. The SurfaceTextureListener callbacks run on the UI thread and only post
 * MSG_GREATE, MSG_CHANGE or MSG_DESTORY to GLHandler. On the GL thread those messages build the
 * EGL display, context and window surface, call the renderer and swap buffers. requestRender posts
 * MSG_DRAW, and in RENDERMODE_CONTINUOUSLY each draw reposts itself. Destroy tears down EGL,
 * releases the SurfaceTexture and quits the thread, so the next available surface starts a fresh
 * thread and context.
 */
package com.lm.camerabase.b;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.TextureView;

import com.lm.camerabase.utils.CameraLog;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public static final int             RENDERMODE_WHEN_DIRTY           = 0;        // 主动调用才会render
    public static final int             RENDERMODE_CONTINUOUSLY         = 1;

    /**
     * EGL attribute key for the requested client API version, which EGL10 does not define;
     * createContext pairs it with 2.
     */
    public static final int             EGL_CONTEXT_CLIENT_VERSION      = 0x3098;
    /**
     * EGL renderable-type bit for OpenGL ES 2, used in getConfig.
     */
    public static final int             EGL_OPENGL_ES2_BIT              = 4;
    public static final String          THREAD_NAME                     = "GLTextureView_thread";
    public static final String          TAG                             = "GLTextureView";

    /**
     * Created by initThread and nulled by handleDestroyMsg; while null no GL thread runs, and
     * runOnGLThread and requestRender do nothing.
     */
    protected HandlerThread             mGLThread                       = null;
    protected Handler                   mGLHandler                      = null;

    protected int                       mRenderMode                     = RENDERMODE_WHEN_DIRTY;

    /**
     * The EGL objects below are created by initGL and used only on the GL thread.
     */
    protected EGL10                     mEgl;
    protected EGLDisplay                mEglDisplay;
    protected EGLSurface                mEglSurface;
    protected volatile EGLConfig        mEglConfig;
    protected EGLContext                mEglContext;
    protected volatile GL               mGL;

    protected GLRender                  mRender;
    OnChangedListener                   onTextureViewChanged;


    public GLTextureView(Context context) {
        super(context);
        init();
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public synchronized void setRender(GLRender render) {
        this.mRender = render;
    }

    public synchronized GLRender getRender() {
        return mRender;
    }

    public synchronized void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
    }


    /**
     * Makes the view non-opaque, so pixels that clear leaves at alpha 0 show whatever lies behind
     * it.
     */
    public void init() {
        setSurfaceTextureListener(this);
        setOpaque(false);
    }

    /**
     * Synchronized and null-checked so only one thread exists at a time; after a destroy nulls
     * mGLThread, the next call starts a new one.
     */
    public synchronized void initThread() {
        if (mGLThread == null) {
            mGLThread = new HandlerThread(THREAD_NAME);
            mGLThread.start();
            mGLHandler = new GLHandler(mGLThread.getLooper(), this);
        }
    }

    /**
     * Order matters: a config must be chosen before the context and window surface use it, and
     * makeCurrent must succeed before mGL is read or any GL call runs on this thread. A failed
     * window surface or makeCurrent throws a RuntimeException on the GL thread carrying the EGL
     * error text.
     */
    public void initGL(SurfaceTexture mSurface) {
        mEgl = (EGL10) EGLContext.getEGL();
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        mEgl.eglInitialize(mEglDisplay, version);

        mEglConfig = chooseEglConfig();

        mEglContext = createContext(mEgl, mEglDisplay, mEglConfig);

        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurface, null);
        if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
            int error = mEgl.eglGetError();
            throw new RuntimeException("GL Error: " + android.opengl.GLUtils.getEGLErrorString(error));
        }

        if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            throw new RuntimeException("GL Make current error: " + android.opengl.GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }

        mGL = mEglContext.getGL();
    }

    public void deinitGL() {
        // Detaches the context first so the surface and context can be destroyed, then terminates
        // the display; must run on the GL thread that initGL used.
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        mEgl.eglTerminate(mEglDisplay);
        CameraLog.info(TAG, "OpenGL deinit OK.");
    }

    /**
     * Presents one fully transparent frame so nothing stale shows before the renderer draws.
     */
    public void clear() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    public EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // Requests an ES 2 context; EGL_NO_CONTEXT means it shares objects with no other context.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

        return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
    }


    /**
     * Asks for at most one config matching getConfig; returns it, returns null when none matches,
     * and throws IllegalArgumentException if the EGL call itself fails.
     */
    public EGLConfig chooseEglConfig() {
        int[] configsNum = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        int[] configSpec = getConfig();

        if (!mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, configsNum)) {
            throw new IllegalArgumentException("Failed to choose config: "
                    + android.opengl.GLUtils.getEGLErrorString(mEgl.eglGetError()));
        }

        if (configsNum[0] > 0) {
            return configs[0];
        }

        return null;
    }

    /**
     * Requests 8 bits each for RGBA with no depth or stencil buffer; it is public, so a subclass
     * can override it to request another layout.
     */
    public int[] getConfig() {
        return new int[]{EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_NONE};
    }


    /**
     * Queues r behind pending messages on the GL thread; drops it silently when no GL thread
     * exists.
     */
    public void runOnGLThread(Runnable r) {
        if (mGLHandler != null && r != null) {
            mGLHandler.post(r);
        }
    }

    public void requestRender() {
        if (mGLHandler != null) {
            // Removing a pending draw first coalesces requests: three calls before the GL thread
            // wakes produce one frame.
            mGLHandler.removeMessages(MSG_DRAW);
            mGLHandler.sendEmptyMessage(MSG_DRAW);
        }
    }

    public synchronized void setOnTextureViewChanged(OnChangedListener onTextureViewChanged) {
        this.onTextureViewChanged = onTextureViewChanged;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        initThread();

        SurfaceInfo surfaceInfo = new SurfaceInfo(surface, new FrameSize(width, height));
        // initThread above guarantees that mGLHandler exists here. Dropping an unprocessed create
        // keeps only the newest surface and size.
        Message msg = mGLHandler.obtainMessage(MSG_GREATE);
        msg.what = MSG_GREATE;
        msg.obj = surfaceInfo;
        mGLHandler.removeMessages(MSG_GREATE);
        mGLHandler.sendMessage(msg);

        CameraLog.info(TAG, "on surface texture available.width = " + width + "height = " + height);


    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        FrameSize size = new FrameSize(width, height);
        Message msg = mGLHandler.obtainMessage(MSG_CHANGE);
        msg.what = MSG_CHANGE;
        msg.obj = size;
        // Only the latest pending size is kept, so rapid resizes reach the renderer once.
        mGLHandler.removeMessages(MSG_CHANGE);
        mGLHandler.sendMessage(msg);

        CameraLog.info(TAG, "on surface texture size changed.width = " + width + "height = " + height);

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mGLHandler.removeMessages(MSG_DESTORY);
        mGLHandler.sendMessage(mGLHandler.obtainMessage(MSG_DESTORY, surface));
        CameraLog.info(TAG, "on surface texture destroyed.");

        // Returning false tells TextureView not to release the SurfaceTexture itself. The GL
        // thread tears down EGL later and then releases the SurfaceTexture.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Empty override, so the superclass's implementation of this method does not run.
     */
    @Override
    protected void destroyHardwareResources() {

    }


    public static final int MSG_GREATE                     = 0x01;
    public static final int MSG_CHANGE                     = 0x02;
    public static final int MSG_DRAW                       = 0x03;
    public static final int MSG_DESTORY                    = 0x04;

    /**
     * Dispatches messages on the GL thread. Every message is dropped while the view is gone or no
     * renderer is set, so calls made before setRender are lost rather than deferred.
     */
    public class GLHandler extends Handler {

        private WeakReference<GLTextureView>                viewRef     = null;

        GLHandler(Looper lp, GLTextureView view) {
            super(lp);
            viewRef = new WeakReference<GLTextureView>(view);
        }


        @Override
        public void handleMessage(Message msg) {
            GLTextureView view = viewRef.get();

            if (view == null || view.getRender() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_GREATE:
                    handleCreateMsg(view, msg);
                    break;
                case MSG_CHANGE:
                    handleChangeMsg(view, msg);
                    break;
                case MSG_DRAW:
                    handleDrawMsg(view, msg);
                    break;
                case MSG_DESTORY:
                    // 释放资源
                    handleDestroyMsg(view, msg);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * EGL must be current before clear and the renderer callbacks; the renderer gets the initial
     * size from this message right after onSurfaceCreated.
     */
    protected void handleCreateMsg(GLTextureView view, Message msg) {
        SurfaceInfo info = (SurfaceInfo) msg.obj;
        view.initGL(info.surfaceTexture);
        view.clear();
        view.mRender.onSurfaceCreated();
        view.mRender.onSurfaceChanged(info.size.width, info.size.height);
    }

    protected synchronized void handleChangeMsg(GLTextureView view, Message msg) {
        FrameSize size = (FrameSize) msg.obj;
        view.mRender.onSurfaceChanged(size.width, size.height);
        // Swaps so the resized surface is presented, then notifies the listener on the GL thread.
        view.mEgl.eglSwapBuffers(view.mEglDisplay, view.mEglSurface);

        if (onTextureViewChanged != null) {
            onTextureViewChanged.onChanged();
        }
    }

    protected void handleDrawMsg(GLTextureView view, Message msg) {
        view.mRender.onDrawFrame();
        view.mEgl.eglSwapBuffers(view.mEglDisplay, view.mEglSurface);

        // Continuous mode reposts a draw after each swap, so frames loop at the rate
        // eglSwapBuffers allows; switching to RENDERMODE_WHEN_DIRTY stops the loop after the
        // current frame.
        if (view.mRenderMode == RENDERMODE_CONTINUOUSLY) {
            view.mGLHandler.removeMessages(MSG_DRAW);
            view.mGLHandler.sendEmptyMessage(MSG_DRAW);
        }
    }

    /**
     * The renderer frees its GL objects while the context is still current, then EGL is torn down,
     * then the SurfaceTexture kept by onSurfaceTextureDestroyed is released. quit ends the looper
     * without running queued messages, and nulling the fields lets initThread start over.
     */
    protected synchronized void handleDestroyMsg(GLTextureView view, Message msg) {
        view.mRender.onSurfaceDestroyed();
        view.deinitGL();
        if (msg.obj instanceof SurfaceTexture) {
            ((SurfaceTexture) msg.obj).release();
        }
        view.mGLThread.quit();
        view.mGLThread = null;
        view.mGLHandler = null;
    }


    /**
     * Payload of a create message: the new surface and its size.
     */
    public class SurfaceInfo {
        public SurfaceTexture surfaceTexture;
        public FrameSize   size;

        public SurfaceInfo(SurfaceTexture texture, FrameSize size) {
            surfaceTexture = texture;
            this.size = size;
        }
    }


    public class FrameSize {
        public int              width;
        public int              height;

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Called on the GL thread after a resize has been handled and swapped.
     */
    public interface OnChangedListener {
        void onChanged();
    }
}
