/*
 * Declares native image helpers: RGBA, NV21 and YV12 rotate-and-scale, YUV-to-RGBA conversion,
 * plane splitting, and pixel transfer from a buffer into a Bitmap and through glReadPixels. Most
 * are marked deprecated. The static initializer loads the two backing libraries when the class is
 * first initialized, and support records whether that succeeded. Calling any native method without
 * its library loaded throws UnsatisfiedLinkError, so callers should check support first.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class JniEntryV2 {
    // native methods
    @Deprecated
    public static native void NeonRGBAScaleAndRotate(byte[] input, int srcWidth, int srcHeight,
        int rotate, boolean flip, byte[] out, int destWidth, int destHeight);
    @Deprecated
    public static native void invertRgba(byte[] data, int width, int height);
    public static native void copyPixelsFromPBOByteBuffer(Bitmap bp, ByteBuffer buffer, int length);
    public static native void glReadPixels(int x, int y, int width, int height, int format,
        int type);
    @Deprecated
    public static native void rgbaRotateAndScale(byte[] input, int srcWidth, int srcHeight,
        int rotate, boolean flip, byte[] output, int destWidth, int destHeight);
    @Deprecated
    public static native void nv21RotateAndScale(byte[] input, int srcWidth, int srcHeight,
        int rotate, boolean flip, byte[] out, int destWidth, int destHeight);

    @Deprecated
    public static native void YUVtoRGBA(byte[] yuv, int width, int height, byte[] out);
    @Deprecated
    public static native void YUVtoRGBACC(byte[] yuv, int width, int height, byte[] out);

    @Deprecated
    public static native void splitNV21Plane(byte[] data, byte[] yPlane, byte[] vPlane, byte[] uPlane, int width, int height);

    @Deprecated
    public static native void yv12RotateAndScale(byte[] data, int srcWidth, int srcHeight, int roatation, boolean flip, byte[] dest, int destWidth, int destHeight);

    @Deprecated
    public static native void splitUVPlane(byte[] vuPlane, byte[] somePlane, byte[] otherPlate, int width, int height);

    @Deprecated
    public static native void rotateAndScalePlane(byte[] data, int srcWidth, int srcHeight, int roatation, boolean flip, byte[] dest, int destWidth, int destHeight);

    /*--------------------------------------------------------------------------
     * Operation flags/settings
     *--------------------------------------------------------------------------*/
    public static boolean support = false;
    static {
        // load V2 lib
        try {
            // neon-utils loads first. If it fails, yuv_v2 is never attempted and support stays
            // false.
            System.loadLibrary("neon-utils");
            System.loadLibrary("yuv_v2");
            support = true;
        } catch (Throwable tr) {
            // Throwable is caught because a failed loadLibrary raises UnsatisfiedLinkError, which
            // is an Error, not an Exception.
            CameraLog.errorWithThrowable("JniEntryV2", "load lib error", tr);
            support = false;
        }
    }

}
