/*
 * Contract for loading images into a View or into a LoadCallback, plus pausing and resuming
 * pending loads for one context or app-wide; GlideImageLoader implements it.
 */
package com.draletro.beauty.uimodule.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

public interface ImageLoader {

    void loadImage(View target, String url, ImageOptions options);

    void loadImage(View target, int drawableResId, ImageOptions options);

    void loadImage(View target, File file, ImageOptions options);

    <T> void loadImage(Context context, String url, LoadCallback<T> callback, ImageOptions options);

    <T> void loadImage(Context context, String url, LoadCallback<T> callback);



    void pauseRequests(Context context);

    void resumeRequests(Context context);

    void pauseAll(Context context);

    void resumeAll(Context context);



    /**
     * Receives the loaded resource together with the URL it came from, a start notice, and a
     * failure with the error drawable, which may be null.
     */
    interface LoadCallback<T> {
        void onResourceReady(String url, T t);
        void onLoadStarted();
        void onLoadFailed(Drawable drawable);

    }

}
