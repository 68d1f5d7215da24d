/*
 * Java entry points into the native pbo library, which is loaded when the class is first
 * initialized.
 */
package com.lemon.faceu.sdk.utils;

/**
 * Pixel buffer objects(pbo优化)
 */
public class PboUtils {


    static {
        System.loadLibrary("pbo");
    }

    public static native void glReadPixels(int index, int w, int h, int type, int format, int size);

    public static native void copyPixels(int w, int h, byte[] result);
}
