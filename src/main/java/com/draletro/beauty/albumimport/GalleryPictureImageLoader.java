/*
 * Decodes an image file into an ABGR pixel frame for the renderer, reading its size and rotation
 * lazily and caching each. decode swaps dimensions for a 90 or 270 degree rotation, scales the
 * short side down to 1080 and halves frames whose long edge still exceeds 3000. It caches the
 * first successful frame.
 */
package com.draletro.beauty.albumimport;

import android.graphics.BitmapFactory;

import com.lemon.faceu.common.io.ImageTypeDetector;
import com.lemon.faceu.plugin.camera.preview.SurfaceRenderer;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.camerabase.utils.FileUtil;
import com.lm.camerabase.utils.TJpegUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GalleryPictureImageLoader {
    private static final String TAG = "GalleryPictureImageLoader";
    private SurfaceRenderer.FrameSource.Frame cachedResult;
    String filePath;
    int imageWidth;
    int imageHeight;
    /**
     * -100 marks the rotation as not yet read.
     */
    int rotation = -100;

    public GalleryPictureImageLoader(String filePath) {
        this.filePath = filePath;
    }

    public SurfaceRenderer.FrameSource.Frame decode() {
        // Only a successful decode is cached; a failed one returns null and is retried on the next
        // call.
        if (cachedResult != null) {
            return cachedResult;
        }

        byte[] originBuffer;
        try {
            originBuffer = FileUtil.readFile(filePath);
        } catch (IOException e) {
            Logger.e(TAG, "readFile error", e);
            return null;
        }

        int imageType = ImageTypeDetector.detectImageTypeFromBytes(originBuffer);
        // Any detected type other than 1 is rejected before sizes are read.
        if (imageType != 1) {
            Logger.e(TAG, "not support format = " + imageType);
            return null;
        }

        int originHeight = getImageHeight();
        int originWidth = getImageWidth();
        int rotate = getRotation();

        SurfaceRenderer.FrameSource.Frame result = new SurfaceRenderer.FrameSource.Frame();
        if (rotate == 90 || rotate == 270) {
            result.width = originHeight;
            result.height = originWidth;
        } else {
            result.width = originWidth;
            result.height = originHeight;
        }
        int destShortSize = 1080;
        int minSize = Math.min(result.width, result.height);
        // Example: a 4000x3000 image has short side 3000, above 1080, so it becomes 1440x1080;
        // images whose short side is 1080 or less keep their size.
        if (minSize > destShortSize) {
            if (result.width > result.height) {
                result.width = (int) (result.width * (float) destShortSize / result.height);
                result.height = destShortSize;
            } else {
                result.height = (int) (result.height * (float) destShortSize / result.width);
                result.width = destShortSize;
            }
        }

        int maxWidth = 3000;
        maxWidth = maxWidth / 2 * 2;
        int maxEdge = result.width > result.height ? result.width
                : result.height;
        // Only one halving: a 1080x4000 frame becomes 540x2000, while 1080x7000 becomes 540x3500,
        // still over 3000, and is rejected by the check below.
        if (maxEdge > maxWidth) {
            result.width /= 2;
            result.height /= 2;
        }
        if ((result.width > result.height ? result.width : result.height) > maxWidth) {
            Logger.e(TAG, "not support w = %d and h = %d", originWidth, originHeight);
            return null;
        }

        // Four bytes per pixel, so 1440x1080 needs 6,220,800 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(result.width * result.height * 4);
        TJpegUtils.decodeToAbgr(originBuffer, buffer.array(), rotate, result.width, result.height);
        result.data = buffer;
        result.rotation = getRotation();

        cachedResult = result;
        return result;
    }

    public int getRotation() {
        if (rotation == -100) {
            rotation = StringUtils.getImageRotation(filePath);
        }

        return rotation;
    }

    public int getImageHeight() {
        // A bounds-only decode reads the size without pixels and fills both fields at once;
        // BitmapFactory reports -1 on failure, which is non-zero and so is not read again.
        if (imageHeight == 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }

        return imageHeight;
    }

    /**
     * Same lazy bounds read as getImageHeight, so whichever runs first fills both fields.
     */
    public int getImageWidth() {
        if (imageWidth == 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }

        return imageWidth;
    }
}
