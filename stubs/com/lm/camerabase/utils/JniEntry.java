// Stand-in for the camera's native image library (loaded by the app as neon-utils / yuv_v2, not
// present here): the same static entry points, done in Java. Native pixel buffers never arise
// without the library, so free and loadTexture only see a 0 pointer.
package com.lm.camerabase.utils;

import android.opengl.GLES20;

public class JniEntry {

    /** Frees a native pixel buffer; without the library no such buffer exists. */
    public static void free(long ptr) {
    }

    /** Uploads a native RGBA buffer as a texture; with no native buffer there is nothing to load. */
    public static int loadTexture(long ptr, int width, int height, boolean linear) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        return tex[0];
    }

    /** Crops the centre dstWidth x dstHeight of an NV21 frame (Y plane, then interleaved VU). */
    public static void cropNV21(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight) {
        int left = ((width - dstWidth) / 2) & ~1;
        int top = ((height - dstHeight) / 2) & ~1;
        int out = 0;
        for (int row = 0; row < dstHeight; row++) {
            System.arraycopy(src, (top + row) * width + left, dst, out, dstWidth);
            out += dstWidth;
        }
        int uvBase = width * height;
        for (int row = 0; row < dstHeight / 2; row++) {
            System.arraycopy(src, uvBase + (top / 2 + row) * width + left, dst, out, dstWidth);
            out += dstWidth;
        }
    }

    /** Crops the centre dstWidth x dstHeight of a YV12 frame (Y plane, then V and U planes). */
    public static void cropYV12(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight) {
        int left = ((width - dstWidth) / 2) & ~1;
        int top = ((height - dstHeight) / 2) & ~1;
        int out = 0;
        for (int row = 0; row < dstHeight; row++) {
            System.arraycopy(src, (top + row) * width + left, dst, out, dstWidth);
            out += dstWidth;
        }
        int cw = width / 2;
        int ch = height / 2;
        for (int plane = 0; plane < 2; plane++) {
            int base = width * height + plane * cw * ch;
            for (int row = 0; row < dstHeight / 2; row++) {
                System.arraycopy(src, base + (top / 2 + row) * cw + left / 2, dst, out, dstWidth / 2);
                out += dstWidth / 2;
            }
        }
    }
}
