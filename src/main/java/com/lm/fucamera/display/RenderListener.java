package com.lm.fucamera.display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Callbacks of GLSurfaceRender on the GL thread, set with GLSurfaceRender.setRenderCallback.
 */
public interface RenderListener {

    /**
     * All callbacks come on the GL thread, so GL objects may be created and deleted in them.
     */
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onBuffersCreated();

    void onBuffersDestroyed();

    void onDestroy();
}
