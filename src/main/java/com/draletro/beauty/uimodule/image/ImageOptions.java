/*
 * Holds the display settings shared by image requests as public fields read through getters;
 * ImageRequest extends it and fills them from its builder.
 */
package com.draletro.beauty.uimodule.image;

import android.graphics.Bitmap;

public abstract class ImageOptions {

    public int placeholderId;
    public int errorId;
    public Bitmap.Config bitmapConfig;

    public boolean centerCrop;
    public boolean fitCenter;
    /**
     * Has no getter; GlideImageLoader reads the field directly.
     */
    public boolean noAnimate;

    /**
     * Width and height are used only when both are positive; otherwise no explicit size is
     * requested.
     */
    public int width;
    public int height;

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
