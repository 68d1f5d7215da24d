/*
 * Gates detection on a one-shot latch: waitAndDetect waits for open() to count it down, but at
 * most one second, and then runs the pipeline's face detection whether or not the latch opened.
 */
package com.lm.fucamera.display;

import com.lm.camerabase.detect.FrameData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GatedDetector implements DetectionGate {

    private CameraPipeline pipeline;

    private CountDownLatch readyLatch;

    public GatedDetector(CameraPipeline pipeline, CountDownLatch readyLatch) {
        this.pipeline = pipeline;
        this.readyLatch = readyLatch;
    }

    @Override
    public int waitAndDetect(FrameData data, int dataWidth, int dataHeight)
            throws InterruptedException {
        readyLatch.await(1, TimeUnit.SECONDS);
        return pipeline.detectFaces(data, dataWidth, dataHeight);
    }

    @Override
    public void open() {
        readyLatch.countDown();
    }
}
