package com.lemon.faceu.plugin.camera.preview;

import android.graphics.Bitmap;

import d.a.y;

/**
 * Something that can produce a Bitmap of its current output asynchronously.
 */
public interface PictureSource {
    y<Bitmap> captureBitmap();
}
