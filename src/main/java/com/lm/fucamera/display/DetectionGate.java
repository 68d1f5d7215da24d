package com.lm.fucamera.display;

import com.lm.camerabase.detect.DetectFrame;

/**
 * Lets detection wait until open() signals readiness.
 */
public interface DetectionGate {

    int waitAndDetect(DetectFrame data, int dataWidth, int dataHeight) throws InterruptedException;

    void open();
}
