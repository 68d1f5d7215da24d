package com.lemon.faceu.openglfilter.gpuimage.draw;

import android.graphics.Bitmap;

import com.lm.camerabase.utils.GlUtils;

import java.nio.Buffer;

/**
 * The filters' GL helpers: the camera's GlUtils, plus texture uploads that can recycle the bitmap
 * and take raw RGBA data.
 */
public class OpenGlUtils extends GlUtils {

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int textureId = loadTexture(bitmap, usedTexId);
        // Recycled after the upload returns, so pass true only when the caller is done with the
        // bitmap.
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    public static int loadTexture(Buffer rgba, int width, int height, int usedTexId) {
        return loadRgbaTexture(rgba, width, height, usedTexId);
    }
}
