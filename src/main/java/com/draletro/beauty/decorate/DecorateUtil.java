package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.plugin.camera.decorate.DecorateManager;

/**
 * The decoration (text, stickers, paint, watermark) that the decorate screen composed last, as a
 * bitmap to lay over the picture being saved; null when nothing was composed.
 */
public final class DecorateUtil {
    /**
     * Returns whatever DecorateManager holds right now, so callers must handle null when nothing
     * was composed.
     */
    public static Bitmap getDecorateBitmap() {
        return DecorateManager.getInstance().getBitmap();
    }
}
