/*
 * Binds native NV21, YV12 and I420 operations from yuv_v2: clipping and cropping, conversion to
 * ARGB or ABGR, RGBA inversion, rotate-and-scale, and copying between a native address and a
 * ByteBuffer or Bitmap. The library loads once, in the static initializer, and support records
 * whether it loaded. Each native returns an int status from the native side.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class JniYuvEntry {

    public static boolean support = false;

    static {
        try {
            // JniEntryV2 loads this same library too. Repeated System.loadLibrary calls for one
            // library in a class loader are allowed.
            System.loadLibrary("yuv_v2");
            support = true;
        } catch (Throwable tr) {
            // Failures are logged under the "JniEntryV2" tag, so look there for this class's load
            // errors.
            CameraLog.errorWithThrowable("JniEntryV2", "load lib error", tr);
            support = false;
        }
    }

    public static native int clipNv21(byte[] data, int width, int height, byte[] dest,
            int left, int top, int clipWidth, int clipHeight);

    public static native int cropNv21(byte[] data, int offset, int len, byte[] dest,
            int width, int height);
    public static native int cropYv12(byte[] src, int width, int height, byte[] dest,
            int offset, int len);

    public static native int nv21ToAbgr(byte[] data, int width, int height, byte[] dest);
    public static native int yv12ToArgb(byte[] data, int width, int height, byte[] dest);
    public static native int i420ToArgb(byte[] data, int width, int height, byte[] dest);
    public static native int nv21ToArgb(byte[] data, int width, int height, byte[] dest);

    public static native int invertRgba(byte[] data, int width, int height);

    public static native int yv12RotateAndScaleToAbgr(
            byte[] data, int width, int height, int flags, boolean vertical,
            byte[] argbData, int w, int h);

    public static native int rgbaRotateAndScale(byte[] data, int width, int height,
            int orientation, boolean front, byte[] destdata, int w, int h);

    public static native int nv21RotateAndScaleToAbgr(byte[] data, int destWidth, int destHeight
            , int orientation, boolean front, byte[] destdata, int w, int h);


    /**
     * The source is a raw native address, not a Java array, so the caller must keep that memory
     * valid for width*height RGBA pixels during the call.
     */
    public static native int rgbaClipScaleRotate(long addr, int width, int height,
            byte[] bitmapData, int w, int h, int flags, boolean vertical);


    private static native int memcpy(long addr, ByteBuffer byteBuffer, int byteLength);

    /**
     * Resets the buffer's position to 0 as a side effect the caller will see. The length passed is
     * the capacity, not the limit: a 4096-byte buffer with limit 100 still sends 4096. The cast
     * binds the call to Buffer.position(int), which exists on all Java versions, rather than the
     * covariant ByteBuffer override.
     */
    public static int memcpy(long addr, ByteBuffer byteBuffer) {
        // copy the whole buffer, from position 0 up to its capacity
        ((Buffer) byteBuffer).position(0);
        int length = byteBuffer.capacity();
        return memcpy(addr, byteBuffer, length);
    }

    public static native int copyToBitmap(long addr, Bitmap bitmap, int w, int h);
}
