/*
 * Share operations a target offers: an image with a thumbnail, an image with text, or a web page.
 * It adds availability from ShareAvailability and the target's ShareType, and ShareBase implements
 * these around abstract hooks.
 */
package com.lemon.share;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface ShareApi extends ShareAvailability {
    void shareImage(@NonNull String filePath, @NonNull Bitmap thumb, String filename, String summary);
    void shareImageWithThumb(@NonNull String filePath, String text, Bitmap thumb, String filename, String summary);
    void shareWebPage(@NonNull String url, String title, String summary, String imagePath,boolean isSquare);
    ShareType getShareType();
}
