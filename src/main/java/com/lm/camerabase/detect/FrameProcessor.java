/*
 * Converts raw frame bytes to an opaque object and applies it to an x, y, width, height region.
 */
package com.lm.camerabase.detect;

public interface FrameProcessor {
    void apply(Object frame, int x, int y, int width, int height);

    Object convert(byte[] data, int width, int height);

    void destroy();
}
