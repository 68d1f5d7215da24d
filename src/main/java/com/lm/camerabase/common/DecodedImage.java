/*
 * Holds an image either as a native pixel buffer (pointer plus size) or as a Bitmap. On its first
 * call, getBitmap converts a native buffer into an ARGB_8888 Bitmap, frees the native memory and
 * zeroes the pointer, so later calls return that same Bitmap. recycle frees whichever form is
 * still held.
 */
package com.lm.camerabase.common;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;

/**
 * 这个类封装了不同来源的bitmap
 */

public class DecodedImage {

    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_MIRROR = "mirror";

    public final Bundle extras = new Bundle();

    private long nativePtr;
    private final int width;
    private final int height;
    private Bitmap bitmap = null;


    public DecodedImage(long ptr, int width, int height) {
        this.nativePtr = ptr;
        this.width = width;
        this.height = height;
    }

    public DecodedImage(Bitmap bmp) {
        this.bitmap = bmp;
        this.width = bmp.getWidth();
        this.height = bmp.getHeight();
        this.nativePtr = 0;
    }


    /**
     * ARGB_8888 uses four bytes per pixel, so a 1280x720 buffer becomes a 3,686,400-byte Bitmap.
     * The method is synchronized so two callers cannot convert and free the same pointer twice.
     */
    public synchronized Bitmap getBitmap() {
        if (this.nativePtr != 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            JniYuvEntry.copyToBitmap(nativePtr, bitmap, width, height);
            JniEntry.free(nativePtr);
            nativePtr = 0;
        }

        return bitmap;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns 0 once getBitmap or recycle has run, and always for a Bitmap-backed image.
     */
    public long getNativePtr() {
        return nativePtr;
    }

    public synchronized boolean hasBitmap() {
        return bitmap != null;
    }


    /**
     * 不在需要使用的时候，要自己释放掉
     */
    public synchronized void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (nativePtr != 0) {
            JniEntry.free(nativePtr);
            nativePtr = 0;
        }
    }

    @Override
    public String toString() {
        return "BitmapInfo{" +
                "ptr=" + nativePtr +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
