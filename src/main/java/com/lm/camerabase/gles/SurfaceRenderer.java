package com.lm.camerabase.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An offscreen (pbuffer) surface of the given size on an EglCore, made current on the calling
 * thread for GL work there.
 */
public class SurfaceRenderer {
    private final EglCore eglCore;
    private EGLSurface surface;

    public SurfaceRenderer(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // Uses the core's config, which supports pbuffer surfaces.
        surface = EGL14.eglCreatePbufferSurface(eglCore.display, eglCore.config, attribs, 0);
    }

    /**
     * GL calls on this thread go to the core's context from here on.
     */
    public void makeCurrent() {
        EGL14.eglMakeCurrent(eglCore.display, surface, surface, eglCore.context);
    }

    public void destroy() {
        // Repeated calls do nothing once surface is null. The EglCore is not released here.
        if (surface != null) {
            EGL14.eglDestroySurface(eglCore.display, surface);
            surface = null;
        }
    }
}
