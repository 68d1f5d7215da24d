package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * A source of sampled preview frames for detection: acquireFrame hands out the current frame and
 * holds it until releaseFrame.
 */
public interface FrameSource {

    Frame acquireFrame();

    void releaseFrame();

    boolean isFrameSupported();

    boolean hasFrame();

    void setRenderPending(boolean value);

    class Frame {
        public ByteBuffer buffer;
        public int format;
        public boolean mirror;
        public int rotation;
        public int width;
        public int height;
    }
}
