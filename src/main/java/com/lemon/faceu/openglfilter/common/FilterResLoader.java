/*
 * Forwards image requests to whatever loader ImageLoaderHolder holds at the moment of each call,
 * so a loader set after this singleton exists is still used. With no loader set, getCachedBitmap
 * returns null and the other calls do nothing, without any callback to the listener.
 */
package com.lemon.faceu.openglfilter.common;

import android.graphics.Bitmap;

import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.cache.RequestOptions;

/**
 * Loads filter resource images through the image loader the app registered in ImageLoaderHolder.
 */
public class FilterResLoader {
    /**
     * It keeps no state, so one shared instance serves all callers.
     */
    private static final FilterResLoader INSTANCE = new FilterResLoader();

    public static FilterResLoader getInstance() {
        return INSTANCE;
    }

    public Bitmap getCachedBitmap(RequestOptions cache, String url) {
        ImageLoader loader = ImageLoaderHolder.getImageLoader();
        return loader == null ? null : loader.getBitmap(cache, url);
    }

    public void loadImage(String url, ImageLoadCallback.LoadListener listener) {
        ImageLoader loader = ImageLoaderHolder.getImageLoader();
        if (loader != null) {
            loader.loadImage(url, listener);
        }
    }

    public void loadImageFromBuffer(String url, byte[] buffer, int offset, int length,
                                    ImageLoadCallback.LoadListener listener) {
        ImageLoader loader = ImageLoaderHolder.getImageLoader();
        if (loader != null) {
            loader.decodeBitmap(url, buffer, offset, length, listener);
        }
    }

    public void removeListener(String url, ImageLoadCallback.LoadListener listener) {
        ImageLoader loader = ImageLoaderHolder.getImageLoader();
        if (loader != null) {
            // Cancels through the loader by url and listener; with no loader set there is nothing
            // to cancel.
            loader.cancelLoad(url, listener);
        }
    }
}
