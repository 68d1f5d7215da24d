/*
 * Single place that picks the ImageLoader implementation; each call returns a new
 * GlideImageLoader.
 */
package com.draletro.beauty.uimodule.image;

public class ImageLoaderFactory {

    public static ImageLoader createLoader(){
        return new GlideImageLoader();
    }

}
