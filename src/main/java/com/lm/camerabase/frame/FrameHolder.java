package com.lm.camerabase.frame;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The latest preview frame handed from the camera thread to the GL thread. The renderer locks it,
 * reads the pixels, clears hasNewData and unlocks it.
 */
public class FrameHolder {
    /**
     * Volatile so the GL thread can poll the flag without the lock; read the frame data itself
     * only between lock() and unlock().
     */
    public volatile boolean hasNewData;
    private final ReentrantLock lock = new ReentrantLock();
    private final Frame.FrameData frameData = new Frame.FrameData();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public Frame.FrameData getFrameData() {
        return frameData;
    }

    /**
     * False until the camera thread has stored data with a positive width and height.
     */
    public boolean hasPixels() {
        return frameData.data != null && frameData.width > 0 && frameData.height > 0;
    }
}
