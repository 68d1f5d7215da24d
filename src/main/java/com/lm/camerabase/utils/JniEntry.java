package com.lm.camerabase.utils;

import android.graphics.Bitmap;

/**
 * Entry points for pictures held in native memory (as decoded by TJpegUtils) and for cropping
 * preview frames. free is bound in the native JPEG library that TJpegUtils loads; the rest work
 * through JniYuvEntry.
 */
public class JniEntry {

    /** Releases a native picture buffer. */
    public static native void free(long ptr);

    /** Uploads a native RGBA picture as a new texture and returns its id. */
    public static int loadTexture(long ptr, int width, int height, boolean linear) {
        // The bitmap is only a go-between of width*height*4 bytes, e.g. 8,294,400 for 1920x1080.
        // It is recycled once uploaded, and the native buffer at ptr is left to free.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        JniYuvEntry.copyToBitmap(ptr, bitmap, width, height);
        int textureId = GlUtils.loadTexture(bitmap, GlUtils.NO_TEXTURE);
        bitmap.recycle();
        return textureId;
    }

    /** Crops the centre dstWidth x dstHeight of an NV21 frame into dst. */
    public static void cropNV21(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight) {
        // dstWidth and dstHeight must not exceed width and height. An NV21 dst holds
        // dstWidth*dstHeight*3/2 bytes.
        JniYuvEntry.cropNv21(src, width, height, dst, dstWidth, dstHeight);
    }

    /** Crops the centre dstWidth x dstHeight of a YV12 frame into dst. */
    public static void cropYV12(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight) {
        JniYuvEntry.cropYv12(src, width, height, dst, dstWidth, dstHeight);
    }
}
