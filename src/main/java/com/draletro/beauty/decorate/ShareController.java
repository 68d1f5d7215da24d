/*
 * Contract for a share flow that can save the media before sharing, report its saving state,
 * cancel, and expose the share path, bitmap and text.
 */
package com.draletro.beauty.decorate;

import android.graphics.Bitmap;

import com.lemon.share.ShareApi;

public interface ShareController {

    void startShare(ShareApi shareApi, String path, Bitmap sharebitmap, String code, boolean autoSave, int shareType, int duration);

    void setAutoSave(boolean autoSave);

    void cancel();

    boolean trySave(boolean anchor);

    boolean isSaving();

    String getSharePathValue();

    Bitmap getShareBitmap();

    void setShareCallback(ShareProgressCallback shareCallback);

    String getShareText();
}
