// Stand-in for the camera's native YUV library (libyuv_v2, not present here): the entry points of
// the project's JniYuvEntry that callers use, done in Java. Native pixel buffers (addresses) never
// arise without the library, so the address-based calls have nothing to copy.
package com.lm.camerabase.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class JniYuvEntry {

    public static boolean support = true;

    /** Copies the clipWidth x clipHeight region at (left, top) of an NV21 frame into dest. */
    public static int clipNv21(byte[] data, int width, int height, byte[] dest,
            int left, int top, int clipWidth, int clipHeight) {
        left &= ~1;
        top &= ~1;
        int out = 0;
        for (int row = 0; row < clipHeight; row++) {
            System.arraycopy(data, (top + row) * width + left, dest, out, clipWidth);
            out += clipWidth;
        }
        int uvBase = width * height;
        for (int row = 0; row < clipHeight / 2; row++) {
            System.arraycopy(data, uvBase + (top / 2 + row) * width + left, dest, out, clipWidth);
            out += clipWidth;
        }
        return 0;
    }

    /** Crops the centre destWidth x destHeight of a width x height NV21 frame into dest. */
    public static int cropNv21(byte[] data, int width, int height, byte[] dest,
            int destWidth, int destHeight) {
        return clipNv21(data, width, height, dest, (width - destWidth) / 2, (height - destHeight) / 2,
                destWidth, destHeight);
    }

    /** Flips RGBA rows top to bottom in place; a negative height means the same. */
    public static int invertRgba(byte[] data, int width, int height) {
        int rows = Math.abs(height);
        int stride = width * 4;
        byte[] line = new byte[stride];
        for (int top = 0, bottom = rows - 1; top < bottom; top++, bottom--) {
            System.arraycopy(data, top * stride, line, 0, stride);
            System.arraycopy(data, bottom * stride, data, top * stride, stride);
            System.arraycopy(line, 0, data, bottom * stride, stride);
        }
        return 0;
    }

    public static int rgbaClipScaleRotate(long addr, int width, int height,
            byte[] bitmapData, int w, int h, int flags, boolean vertical) {
        return addr == 0 ? -1 : 0;
    }

    public static int memcpy(long addr, ByteBuffer byteBuffer) {
        return addr == 0 ? -1 : 0;
    }

    public static int copyToBitmap(long addr, Bitmap bitmap, int w, int h) {
        return addr == 0 ? -1 : 0;
    }
}
