package com.lemon.faceu.common.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;

/**
 * Picture composition and saving for the photos the camera takes.
 */
public final class ImageUtil {
    private ImageUtil() {
    }

    /**
     * Draws overlay over the whole of bitmap (scaled to its size; flipped left to right when mirror
     * is 1) and returns the result; bitmap is returned unchanged when it is null.
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap overlay, int mirror) {
        if (bitmap == null || overlay == null) {
            return bitmap;
        }
        // A Canvas needs a mutable bitmap. A mutable input is drawn on in place, so the caller's
        // bitmap changes. An immutable one is first copied to ARGB_8888.
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Matrix matrix = new Matrix();
        // Stretches overlay to the result's size. For example, a 540-wide overlay on a 1080-wide
        // photo scales by 2.0 across.
        matrix.setScale((float) result.getWidth() / overlay.getWidth(), (float) result.getHeight() / overlay.getHeight());
        if (mirror == 1) {
            // Applied after the stretch, so the flip is about the result's vertical centre line.
            matrix.postScale(-1, 1, result.getWidth() / 2f, 0);
        }
        new Canvas(result).drawBitmap(overlay, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Writes bitmap to file in format at full quality; false on failure. */
    public static boolean compressToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        return BitmapUtil.saveBitmapAs(bitmap, file, format);
    }
}
