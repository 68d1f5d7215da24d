package com.draletro.beauty.gallery.util;

import android.media.ExifInterface;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Reads the rotation that a picture's EXIF orientation asks for.
 */
public final class ExifUtils {
    static final String TAG = "ExifUtils";

    /**
     * Returns 0, 90, 180 or 270 degrees; 0 when the file has no EXIF orientation or cannot be read.
     */
    public static int getRotation(String path) {
        // A null or empty path counts as unrotated, without touching the file system.
        if (path == null || path.isEmpty()) {
            return 0;
        }
        try {
            // Opening an unreadable file throws; the catch below turns that into 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations fall through to 0: only pure rotations are
            // reported.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            Logger.e(TAG, "read exif of " + path + " failed: " + e.getMessage());
            return 0;
        }
    }
}
