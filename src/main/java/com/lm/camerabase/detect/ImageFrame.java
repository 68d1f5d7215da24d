/*
 * Holds image bytes, size, crop offset, stride and pixel format; reset() zeroes these but leaves
 * mirrored as it was.
 */
package com.lm.camerabase.detect;

public class ImageFrame {
    public byte[] data;
    public int width;
    public int height;
    public int cropX;
    public int cropY;
    public int stride;
    public int pixelFormat;
    public boolean mirrored;

    public void reset() {
        this.data = null;
        this.width = 0;
        this.height = 0;
        this.cropX = 0;
        this.cropY = 0;
        this.stride = 0;
        this.pixelFormat = 0;
    }
}
