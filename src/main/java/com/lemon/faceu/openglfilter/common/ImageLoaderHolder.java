package com.lemon.faceu.openglfilter.common;

import com.lemon.faceu.common.bitmap.ImageLoader;

/**
 * The image loader that filters load their resources through, handed in by the app at launch.
 */
public class ImageLoaderHolder {
    private static ImageLoader imageLoader;

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public static ImageLoader getImageLoader() {
        // Null until setImageLoader is called; callers must check.
        return imageLoader;
    }
}
