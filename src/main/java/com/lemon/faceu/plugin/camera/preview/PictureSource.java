/*
 * Declares a source that delivers a captured bitmap as an observable.
 */
package com.lemon.faceu.plugin.camera.preview;

import android.graphics.Bitmap;

import io.reactivex.Observable;

public interface PictureSource {
    Observable<Bitmap> captureBitmap();
}
