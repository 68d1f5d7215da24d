package com.lemon.faceu.openglfilter.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    /** Decodes the image file at path; null when it is missing or not an image. */
    public static Bitmap loadBitmap(String path) {
        // No options, so the image is decoded at full size.
        return BitmapFactory.decodeFile(path);
    }
}
