/*
 * Callbacks a GLTextureView invokes on its GL thread across the surface lifecycle.
 */
package com.lm.camerabase.b;

public interface GLRender {

    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void onSurfaceDestroyed();
}
