/*
 * Lets callers block a detection on a frame until open() signals readiness.
 */
package com.lm.fucamera.display;

import com.lm.camerabase.detect.FrameData;

public interface DetectionGate {

    int waitAndDetect(FrameData data, int dataWidth, int dataHeight) throws InterruptedException;

    void open();
}
