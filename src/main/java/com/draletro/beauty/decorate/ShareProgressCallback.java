/*
 * Callbacks that deliver a share's result data and its end.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

import com.lemon.share.ShareApi;

public interface ShareProgressCallback {
    public void onShareResult(ShareApi shareApi, String title, String imagePath, Bitmap mThumbnail);

    public void onShareFinish();

    void cancel();
}
