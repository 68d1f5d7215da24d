package com.lemon.faceu.sdk.image;

import android.graphics.Bitmap;

import com.lemon.faceu.sdk.cache.RequestOptions;

/**
 * Loads images by path (url, asset or file) and hands them to a LoadListener.
 */
public interface ImageLoadCallback {
    interface LoadListener {
        /** bitmap is null when the image could not be loaded. */
        void onImageLoaded(String path, Bitmap bitmap);
    }

    void loadImage(String path, LoadListener listener);

    void cancelLoad(String path, LoadListener listener);

    Bitmap getBitmap(RequestOptions requestOptions, String url);

    void decodeBitmap(String path, byte[] data, int offset, int length, LoadListener listener);
}
