/*
 * Minimal GL view: render requests, posting tasks to the GL thread, and a render mode.
 */
package com.lm.fucamera.display;

public interface GlView {
    void requestRender();
    void queueEvent(Runnable task);
    void setMode(int mode);
}
