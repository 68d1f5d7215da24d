/*
 * Produces a shareable JPEG of the current camera picture and hands its file path to the system
 * share sheet. The constructor takes the decorated bitmap and two orientation ints from the
 * bundle. saveAndGetPath draws the default watermark over that bitmap when one loads, writes the
 * result to a temp file in the image cache, stamps the EXIF rotation and caches the path. reset
 * clears the cached path and the composed bitmap, so the next save redraws from the stored camera
 * bitmap.
 */
package com.draletro.beauty.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.BitmapUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.draletro.beauty.decorate.WatermarkLoader;

import java.io.File;

public class ShareImageHelper {

    private String savedPath;
    private int phoneDirection = 0;
    private int originalDegrees;
    private Bitmap shareBitmap;
    private Bitmap cameraBitmap;

    ShareImageHelper(Bundle bundle) {
        cameraBitmap = DecorateManager.getInstance().getBitmap();
        // Bundle.getInt yields 0 for an absent key, so missing extras leave both orientation
        // values at 0.
        phoneDirection = bundle.getInt("phoneDirection");
        originalDegrees = bundle.getInt("phoneOrigDegress");
    }

    public static ShareImageHelper create(Bundle bundle) {
        return new ShareImageHelper(bundle);
    }


    /**
     * The first call encodes and writes the file, or gives null when it cannot be saved. Later
     * calls return the same path until reset().
     */
    public String saveAndGetPath() {

        if (StringUtils.isEmpty(savedPath)) {
            // The composed bitmap survives a failed save, so a retry skips redrawing the watermark
            // and only writes the file again.
            if (shareBitmap == null) {
                Bitmap watermark = WatermarkLoader.loadDefaultWatermark();

                if (cameraBitmap == null) {
                    cameraBitmap = DecorateManager.getInstance().getBitmap();
                }

                if (watermark != null) {
                    shareBitmap = BitmapUtil.drawWatermark(cameraBitmap, watermark, phoneDirection);
                } else {
                    shareBitmap = cameraBitmap;
                }
            }
            File file = IOUtil.createTempJpgFile(StoragePaths.imageCacheDir);
            // savedPath is assigned only after a successful write, so a failure returns null now
            // and the next call tries again.
            if (!saveBitmap(shareBitmap, file.getAbsolutePath(), true)) {
                return null;
            }
            // The EXIF tag goes into the file just written, so this step must follow the bitmap
            // save.
            StringUtils.writeExifRotation(file.getAbsolutePath(), originalDegrees);
            savedPath = file.getAbsolutePath();
            return file.getAbsolutePath();
        } else {
            return savedPath;
        }

    }

    /**
     * 启动分享
     * @param mimeType
     * @param path
     */
    public static void startShare(Context context, String path, String mimeType) {
        // An empty package name leaves the chooser unrestricted. An empty path makes the intent
        // null, and then nothing is started.
        Intent intent = ShareIntents.createFileIntent("分享", mimeType, "", path);
        if (intent != null) {
            ActivityCompat.startActivity(context, intent, null);
        }
    }

    /**
     * 保存bitmap到磁盘
     *
     * @param bitmap
     * @param dstFilepath
     * @param useCropAlgo
     * @return
     */
    private boolean saveBitmap(Bitmap bitmap, String dstFilepath, boolean useCropAlgo) {
        // The only caller passes true, so shares always take the compressed JPEG route.
        if (useCropAlgo) {
            return BitmapUtil.saveCompressedBelow300K(Bitmap.CompressFormat.JPEG, bitmap, new File(dstFilepath));
        } else {
            return BitmapUtil.saveBitmap(bitmap, new File(dstFilepath));
        }
    }

    public void reset() {
        savedPath = null;
        shareBitmap = null;
    }
}
