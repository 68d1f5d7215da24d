/*
 * Static helpers that encode Android bitmaps into size-limited byte arrays, write them to files,
 * decode downsampled bitmaps from paths, and reshape bitmaps by scaling, centre-cropping,
 * rotating, padding, stacking and watermarking. The size-limited encoders binary-search JPEG
 * quality first and shrink the width only when quality alone is not enough. The save methods write
 * their bytes through writeBytesToFile. The downscaling helpers compute a size whose longer side
 * matches a limit and pass it to scaleCropBitmap, which reaches cropBitmapInternal for the centre
 * crop and the final scale. The EXIF helpers read the orientation tag so that a file can be
 * rotated upright and rewritten, or recompressed without losing that tag; every method is static
 * and the only fields are constants.
 */
package com.lemon.faceu.common.io;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.utils.TJpegUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    static final String TAG = "BitmapUtil";
    /**
     * Default byte budget of 100 KB, used by compressToBytes and so by compressToJpeg and the save
     * paths built on them.
     */
    static final int DEFAULT_TARGET_SIZE = 100 * 1024;
    /**
     * Allowed overshoot of 5 KB above a byte target before a size search accepts a result.
     */
    static final int SIZE_TOLERANCE = 5 * 1024;
    /**
     * Lowest JPEG quality the quality search tries, and the fixed quality used while the width
     * search shrinks the bitmap.
     */
    static final int MIN_QUALITY = 30;
    /**
     * Width in pixels at or below which compressToSizeRange encodes at full quality with no
     * search; it is also the lower bound of its width search.
     */
    static final int BASE_DIMENSION = 100;
    /**
     * How close, in pixels, the width search must get to BASE_DIMENSION before it stops whatever
     * the encoded size.
     */
    static final int DIMENSION_TOLERANCE = 5;
    static final int SIZE_300_KB = 300 * 1024;
    public static final int SIZE_500_KB = 500 * 1024;
    public static final float MARGIN_DP = 20F;
    public static final float REFERENCE_WIDTH = 750F;
    /**
     * Watermark width as a fraction of the photo width; see drawWatermark.
     */
    public static final float WATERMARK_WIDTH_RATIO = 0.16533333F;
    /**
     * Gap between the watermark and the photo edge, as a fraction of the photo width.
     */
    public static final float WATERMARK_MARGIN_RATIO = 0.04F;

    /**
     * Encodes as JPEG within the 100 KB default budget plus tolerance, and shrinks the width if
     * quality alone cannot reach it.
     */
    public static byte[] compressToJpeg(Bitmap bitmap) {
        return BitmapUtil.compressToBytes(bitmap, CompressFormat.JPEG);
    }

    public static byte[] compressToBytes(Bitmap bitmap, CompressFormat compressFormat) {
        return compressToTargetSize(bitmap, compressFormat, DEFAULT_TARGET_SIZE);
    }

    /**
     * targetSize is in bytes, and the accepted overshoot is SIZE_TOLERANCE.
     */
    public static byte[] compressToTargetSize(Bitmap bitmap, CompressFormat compressFormat, int targetSize) {
        return compressToSizeRange(bitmap, compressFormat, targetSize, SIZE_TOLERANCE);
    }

    /**
     * 压缩图片至指定的范围(上下浮动的区间)内
     *
     * @param bitmap  图片
     * @param targetSize 目标尺寸
     * @return 压缩后的字节数组
     */
    public static byte[] compressToSizeRange(Bitmap bitmap, CompressFormat compressFormat, int targetSize, int tolerance) {
        //压缩至一定尺寸内，先从质量入手，而不是直接缩小尺寸
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Only the width is checked, so a bitmap 100 pixels wide but very tall still skips the
        // search and can exceed the target.
        int size = bitmap.getWidth();
        if (size <= BASE_DIMENSION) {
            // Quality 100 here ignores targetSize entirely.
            bitmap.compress(compressFormat, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }

        // PNG skips the quality search because PNG encoding ignores the quality argument, so it
        // goes straight to the width search.
        if (CompressFormat.PNG != compressFormat) {
            // Binary search over quality between 30 and 100. With a non-negative tolerance, any
            // pass that does not break has a length above the target, so it lowers high; starting
            // from 100 and 30, the qualities tried are 65, 47, 38, 34, 32 and 31 before the gap
            // closes.
            int high = 100;
            int low = MIN_QUALITY;
            int len = 0;
            while (high - low > 1) {
                int o = (high + low) / 2;
                // reset reuses the buffer, so toByteArray holds only the latest attempt.
                byteArrayOutputStream.reset();
                bitmap.compress(compressFormat, o, byteArrayOutputStream);
                len = byteArrayOutputStream.toByteArray().length;
                // The length is logged in whole kilobytes.
                Logger.logFormat(TAG, "options: %d, length: %d", o, len / 1024);
                if (len <= targetSize + tolerance) {
                    //满足条件
                    break;
                } else if (len > targetSize) {
                    high = o;
                } else {
                    low = o;
                }
            }

            // Returns only if the last attempt fits. Otherwise the stream still holds the
            // quality-31 encoding, and the width search below overwrites it.
            if (len <= targetSize + tolerance) {
                byte[] result = byteArrayOutputStream.toByteArray();
                StringUtils.closeQuietly(byteArrayOutputStream);
                return result;
            }
        }

        //压缩质量达到最低仍然没有满足要求时，继续缩小尺寸，最小尺寸界限仍然为100
        int high = bitmap.getWidth() * 2 - BASE_DIMENSION;
        // high starts at twice the width minus 100, so the first midpoint, (2w - 100 + 100) / 2,
        // equals the width: a 1000-pixel bitmap is first encoded unscaled at quality 30. max caps
        // high at the original width after each pass, so later midpoints stay below it.
        int low = BASE_DIMENSION;
        int max = bitmap.getWidth();
        while (high - low > 1) {
            int mid = (high + low) / 2;
            //1:1
            int newHeight = bitmap.getHeight() * mid / bitmap.getWidth();
            // Scaling is skipped when mid equals the current width, as on the first pass.
            // Otherwise bitmap is replaced by the scaled copy, so later passes scale from that
            // copy.
            if (mid != bitmap.getWidth()) {
                //需要缩小才会绘制
                bitmap = Bitmap.createScaledBitmap(bitmap, mid, newHeight, true);
            }

            byteArrayOutputStream.reset();
            // Every pass encodes at MIN_QUALITY, the lowest quality the stage above tried.
            bitmap.compress(compressFormat, MIN_QUALITY, byteArrayOutputStream);
            int len = byteArrayOutputStream.toByteArray().length;
            Logger.logFormat(TAG, "width: %d, height: %d, size: %d", mid, newHeight, len);
            // Stops when the encoding is over the target by less than the tolerance, or when the
            // width is within 5 pixels of 100. A result under the target does not stop the search;
            // it raises low so that a wider size is tried.
            if ((len > targetSize) && (len - targetSize < tolerance) || Math.abs(mid - BASE_DIMENSION) < DIMENSION_TOLERANCE) {
                //满足大小
                break;
            } else if (len > targetSize) {
                //最大界限
                high = mid;
            } else {
                //最小界限
                low = mid;
            }

            // Keeps high at or below the original width.
            if (high > max) {
                high = max;
            }
        }

        // If the loop ran out without a break, these are the bytes from the last midpoint tried,
        // which can be above or below the target.
        byte[] result = byteArrayOutputStream.toByteArray();
        StringUtils.closeQuietly(byteArrayOutputStream);
        return result;
    }

    public static boolean saveJpegWithHeader(Bitmap bitmap, File file, byte[] header) {
        // A null for any argument is logged and returns false without touching the file.
        if (bitmap == null || file == null || header == null) {
            Logger.e(TAG, "invalid args");
            return false;
        }

        // Encoded within the 100 KB default budget through compressToBytes.
        byte[] data = compressToJpeg(bitmap);
        //拼凑数据
        StringUtils.mergeBytes(data, header);
        return writeBytesToFile(data, file);
    }

    public static boolean saveAsJpeg(final Bitmap bmp, final File file) {
        return saveWithFormat(CompressFormat.JPEG, bmp, file);
    }

    public static boolean saveWithFormat(final CompressFormat compressFormat, final Bitmap bmp, final File file) {
        if (bmp == null || null == file) {
            Logger.e(TAG, "bmp or file is null");
            return false;
        }


        // Uses the 100 KB budget in the given format; PNG goes straight to the width search.
        byte[] data = compressToBytes(bmp, compressFormat);
        return writeBytesToFile(data, file);
    }

    public static boolean saveCompressedBelow300K(final CompressFormat compressFormat, final Bitmap bmp, final File file) {
        if (bmp == null || null == file) {
            Logger.e(TAG, "bmp or file is null");
            return false;
        }

        // Target of 300 KB with the 5 KB tolerance, so the quality search accepts results up to
        // 305 KB.
        return writeBytesToFile(compressToTargetSize(bmp, compressFormat, SIZE_300_KB), file);
    }

    public static boolean saveBitmap(Bitmap bmp, File file) {
        return saveBitmapAs(bmp, file, CompressFormat.JPEG);
    }

    /**
     * No size budget is applied: the bitmap is encoded at quality 100.
     */
    public static boolean saveBitmapAs(Bitmap bmp, File file, CompressFormat format) {
        if (bmp == null || null == file) {
            Logger.e(TAG, "bmp or file is null");
            return false;
        }

        //生成字节数组
        boolean hasCompressed = false;
        // For an ARGB_8888 bitmap saved as JPEG, the native TJpegUtils encoder writes the file
        // itself. A return of 0 counts as written, and the method then returns true with no
        // further work.
        if (CompressFormat.JPEG == format && Bitmap.Config.ARGB_8888 == bmp.getConfig()) {
            hasCompressed = TJpegUtils.compress(bmp, 100, file.getAbsolutePath()) == 0;
        }

        // Other formats and configs, or a non-zero native result, fall back to Bitmap.compress at
        // quality 100 followed by writeBytesToFile.
        if (!hasCompressed) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(format, 100, out);
            return writeBytesToFile(out.toByteArray(), file);
        } else {
            return true;
        }
    }

    /**
     * Overwrites the file with data and returns true only after the write and flush succeed. An
     * IOException is logged with the path and yields false; in either case the stream is closed
     * quietly in finally.
     */
    public static boolean writeBytesToFile(byte[] data, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            if (null == file) {
                Logger.e(TAG, "save file error for file is null", e);
            } else {
                Logger.e(TAG, "save file error:" + file.getAbsolutePath(), e);
            }
            return false;
        } finally {
            StringUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Stretches to exactly dw by dh, with a separate scale for each axis: 400x200 to 200x200 gives
     * scales 0.5 and 1.0 and changes the aspect ratio. The matrix is applied through createBitmap,
     * which retries once after an OutOfMemoryError.
     */
    public static Bitmap scaleToSize(Bitmap bmp, double dw, double dh) {

        float width = bmp.getWidth();
        float height = bmp.getHeight();

        Bitmap target;

        Matrix matrix = new Matrix();

        final float scaleWidth = ((float) dw / width);
        final float scaleHeight = ((float) dh / height);

        matrix.postScale(scaleWidth, scaleHeight);

        target = createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);
        return target;
    }

    /**
     * Keeps the aspect ratio by using the smaller of the two scales: fitting 400x200 into 100x100
     * gives 0.25 and 0.5, so 0.25 is used and the result is 100x50.
     */
    public static Bitmap scaleToFit(Bitmap bmp, double maxWidth, double maxHeight) {

        float width = bmp.getWidth();
        float height = bmp.getHeight();

        Bitmap target;

        Matrix matrix = new Matrix();

        final float scaleWidth = ((float) maxWidth / width);
        final float scaleHeight = ((float) maxHeight / height);

        final float scale = Math.min(scaleWidth, scaleHeight);

        matrix.postScale(scale, scale);

        target = createBitmap(bmp, 0, 0, (int) width, (int) height, matrix, true);
        return target;
    }

    public static Bitmap createBitmap(Bitmap bitmap, int x, int y, int width, int height, Matrix m, boolean filter) {

        Bitmap retBitmap = null;
        try {
            // The result size comes from the matrix applied to the whole source width and height.
            retBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        } catch (OutOfMemoryError outOfMemoryError) {

            // Collects garbage and retries the same call once. A second failure goes to the caller.
            System.gc();
            System.runFinalization();
            retBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        }

        return retBitmap;
    }

    public static Bitmap scaleCropBitmap(Bitmap bmp, boolean needScale, int targetWidth, int targetHeight) {
        return cropBitmap(bmp, needScale, false, targetWidth, targetHeight);
    }

    /**
     * On OutOfMemoryError the input bitmap itself is returned unchanged, so callers can get back
     * the same instance they passed in.
     */
    public static Bitmap cropBitmap(Bitmap bmp, boolean needScale, boolean roundCrop, int targetWidth, int targetHeight) {
        Bitmap result = null;
        try {
            result = cropBitmapInternal(bmp, needScale, roundCrop, targetWidth, targetHeight);
        } catch (OutOfMemoryError e) {
            result = bmp;
        }
        return result;
    }

    /**
     * 生成裁剪后的固定大小的bitmap，裁剪时按照中间裁剪得方式，去掉多余的边，保留中间部分
     *
     * @return 处理后的图片，调用方应该根据情况决定是否回收原图，处理后的新bitmap需要调用方手动释放
     */
    private static Bitmap cropBitmapInternal(Bitmap bmp, boolean needScale, boolean roundCrop, int targetWidth, int targetHeight) {
        if (null == bmp) {
            Logger.e(TAG, "can't crop a null bitmap");
            return null;
        }

        //原始bmp大小
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Logger.d(TAG, "crop bitmap, not need crop? " + (width * targetHeight == height * targetWidth));
        Bitmap resizeBmp;
        // Aspect ratios are compared by cross-multiplication, which avoids division and rounding:
        // a 2000x1000 source and a 200x100 target match, so the source is used uncropped.
        if (width * targetHeight == height * targetWidth) {
            resizeBmp = bmp;
        } else {

            int rWidth;
            int rHeight;
            // Each branch either keeps the full height and takes a centred strip of width
            // height*targetWidth/targetHeight, or keeps the full width and takes a centred strip
            // of height width*targetHeight/targetWidth. For example, 1000x500 to 100x100 fails
            // this test because 500 > 100, but it matches the next one since 0.5 < 1, giving a
            // 500x500 crop that starts at x = 250.
            if (width >= targetWidth && height <= targetHeight) {
                //宽度不小于目标、高度不超过目标，直接中间裁剪宽度即可
                rWidth = height * targetWidth / targetHeight;
                rHeight = height;
                resizeBmp = Bitmap.createBitmap(bmp, (width - rWidth) / 2, 0, rWidth, rHeight, null, false);
            } else if (height >= targetHeight && width >= targetWidth && (height * 1.0 / width < targetHeight * 1.0 / targetWidth)) {
                //原图比较扁长，裁剪掉两边
                rWidth = height * targetWidth / targetHeight;
                rHeight = height;
                resizeBmp = Bitmap.createBitmap(bmp, (width - rWidth) / 2, 0, rWidth, rHeight, null, false);
            } else if (height <= targetHeight && (height * 1.0 / targetHeight < width * 1.0 / targetWidth)) {
                //原图比较扁长，裁剪掉两边
                rWidth = height * targetWidth / targetHeight;
                rHeight = height;
                resizeBmp = Bitmap.createBitmap(bmp, (width - rWidth) / 2, 0, rWidth, rHeight, null, false);
            } else if (width <= targetWidth && height >= targetHeight) {
                //宽度不超过目标、高度不小于目标，直接中间裁剪高度即可
                rWidth = width;
                rHeight = width * targetHeight / targetWidth;
                resizeBmp = Bitmap.createBitmap(bmp, 0, (height - rHeight) / 2, rWidth, rHeight, null, false);
            } else if (height >= targetHeight && width >= targetWidth && (height * 1.0 / width > targetHeight * 1.0 / targetWidth)) {
                //图片比较细长，裁剪掉上下
                rWidth = width;
                rHeight = width * targetHeight / targetWidth;
                resizeBmp = Bitmap.createBitmap(bmp, 0, (height - rHeight) / 2, rWidth, rHeight, null, false);
            } else if (height <= targetHeight && width <= targetWidth && (height * 1.0 / width > targetHeight * 1.0 / targetWidth)) {
                //图片比较细长，裁剪掉上下
                rWidth = width;
                rHeight = width * targetHeight / targetWidth;
                resizeBmp = Bitmap.createBitmap(bmp, 0, (height - rHeight) / 2, rWidth, rHeight, null, false);
            } else {
                // Size combinations that no branch matches leave no cropped bitmap.
                resizeBmp = null;
            }
        }
        // With needScale, the cropped bitmap, already at the target aspect ratio, is scaled to
        // exactly targetWidth by targetHeight, so the 500x500 crop above becomes 100x100.
        if (needScale) {
            resizeBmp = Bitmap.createScaledBitmap(resizeBmp, targetWidth, targetHeight, true);
        }

        //将bitmap裁剪成圆形
        if (roundCrop && null != resizeBmp) {
            // The output is ARGB_8888 so the area outside the circle can be transparent.
            Bitmap output = Bitmap.createBitmap(resizeBmp.getWidth(), resizeBmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight());

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);
            // The circle is centred and its radius is half the width, so on a square bitmap it
            // touches all four edges.
            canvas.drawCircle(resizeBmp.getWidth() / 2, resizeBmp.getHeight() / 2, resizeBmp.getWidth() / 2, paint);
            // SRC_IN keeps bitmap pixels only where the circle was drawn, and the rest stays
            // transparent from the cleared canvas.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resizeBmp, rect, rect, paint);

            resizeBmp = output;
        }

        Logger.d(TAG, "createScaleBitmap targetWidth: " + targetWidth + " targetHeight: " + targetHeight);

        return resizeBmp;
    }

    /**
     * Both branches write JPEG: the true case goes through the 100 KB size search, and the false
     * case writes quality 100 through saveBitmap.
     */
    public static boolean saveBitmapToPath(Bitmap bmp, String path, boolean isSaveAsJPEG) {
        if (isSaveAsJPEG) {
            return saveAsJpeg(bmp, new File(path));
        } else {
            return saveBitmap(bmp, new File(path));
        }
    }

    public static Bitmap drawWatermark(Bitmap srcBitmap, Bitmap wmBitmap, int position) {
        // 初始化画布
        Bitmap newBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // 画入原图片
        canvas.drawBitmap(srcBitmap, 0, 0, null);

        // 初始化水印的宽高
        int wmWidth = wmBitmap.getWidth();
        int wmHeight = wmBitmap.getHeight();

        // Watermark width follows the photo width, and its height keeps the watermark's own aspect
        // ratio: a 1000-pixel-wide photo with a 200x100 watermark gives 165x82 and a 40-pixel
        // margin.
        int realWidth = (int) (srcBitmap.getWidth() * WATERMARK_WIDTH_RATIO);
        int realHeight = wmBitmap.getHeight() * realWidth / wmBitmap.getWidth();

        Matrix matrix = new Matrix();
        matrix.setScale((float) realWidth / wmWidth, (float) realHeight / wmHeight);
        int margin = (int) (srcBitmap.getWidth() * WATERMARK_MARGIN_RATIO);

        float left = 0;
        float top = 0;

        // Position 0 places the watermark at the top-left rotated by -270 degrees, 1 at the
        // bottom-left unrotated, 2 at the bottom-right rotated by -90, and 3 at the top-right
        // rotated by -180. Any other value draws it unrotated at 0,0.
        switch (position) {
            case 0: {
                left = margin;
                top = margin;
                matrix.postRotate(-270);
                break;
            }
            case 1: {
                left = margin;
                top = srcBitmap.getHeight() - realHeight - margin;
                matrix.postRotate(0);
                break;
            }
            case 2: {
                // After a quarter turn the scaled watermark is realHeight wide and realWidth tall,
                // which is why the offsets here swap the two.
                left = srcBitmap.getWidth() - realHeight - margin;
                top = srcBitmap.getHeight() - realWidth - margin;
                matrix.postRotate(-90);
                break;
            }
            case 3: {
                left = srcBitmap.getWidth() - realWidth - margin;
                top = margin;
                matrix.postRotate(-180);
                break;
            }
            default: {
                break;
            }
        }

        // createBitmap with a rotating matrix returns the bounding box of the transformed image,
        // so the drawn size matches the swapped dimensions used above.
        wmBitmap = Bitmap.createBitmap(wmBitmap, 0, 0, wmWidth, wmHeight, matrix, true);

        canvas.drawBitmap(wmBitmap, left, top, new Paint());

        return newBitmap;
    }

    public static Bitmap decodeSampledBitmap(String path, int maxPixel, boolean skipUnusedArea) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the header reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inWidth = options.outWidth;
        int inHeight = options.outHeight;

        // Images within maxPixel on both sides are decoded at full size with no further
        // processing.
        if (inWidth <= maxPixel && inHeight <= maxPixel) {
            return BitmapFactory.decodeFile(path);
        }

        // The sample size is the longer side divided by maxPixel, truncated: 2500x1500 with a
        // maxPixel of 1000 gives 2 and decodes about 1250x750, which is still above the limit
        // until skipUnusedArea scales it.
        int inSampleSize = ((inWidth >= inHeight) ? (inWidth / maxPixel) : (inHeight / maxPixel));
        // A zero or negative result is raised to 1.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (null == bmp) {
            return null;
        }

        // Without skipUnusedArea the sampled bitmap is returned as is, and its longer side can
        // still exceed maxPixel.
        if (!skipUnusedArea) {
            return bmp;
        }

        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();

        // Scales so that the longer side equals maxPixel and the other side keeps the ratio,
        // truncated: 1250x750 gives a factor of 1.25 and a size of 1000x600. When truncation
        // breaks the exact ratio, scaleCropBitmap trims a few pixels around the centre before
        // scaling.
        int requireHeight = maxPixel;
        int requireWidth;
        if (bmpW >= bmpH) {
            float scaleFactor = bmpW * 1f / maxPixel;
            requireHeight = (int) (bmpH / scaleFactor);
            requireWidth = maxPixel;
        } else {
            float scaleFactor = bmpH * 1f / maxPixel;
            requireWidth = (int) (bmpW / scaleFactor);
        }

        return scaleCropBitmap(bmp, true, requireWidth, requireHeight);
    }


    /**
     * Returns bmp itself when both sides already fit. Otherwise it applies the same longer-side
     * scaling as decodeSampledBitmap and returns a new bitmap.
     */
    public static Bitmap scaleDownToMax(Bitmap bmp, int maxPixel) {
        if (null == bmp) {
            return null;
        }

        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();

        if ((maxPixel >= bmpW) && (maxPixel >= bmpH)) {
            return bmp;
        }

        int requireHeight = maxPixel;
        int requireWidth;
        if (bmpW >= bmpH) {
            float scaleFactor = bmpW * 1f / maxPixel;
            requireHeight = (int) (bmpH / scaleFactor);
            requireWidth = maxPixel;
        } else {
            float scaleFactor = bmpH * 1f / maxPixel;
            requireWidth = (int) (bmpW / scaleFactor);
        }

        return scaleCropBitmap(bmp, true, requireWidth, requireHeight);
    }

    public static Bitmap scaleDownWidth(Bitmap bmp, int width) {
        int inWidth = bmp.getWidth();
        int inHeight = bmp.getHeight();

        if (inWidth <= width) {
            return bmp;
        }

        // Height follows the width ratio: 1080x1920 scaled down to 540 gives a factor of 2 and a
        // size of 540x960. Widths at or below the limit return the input bitmap.
        float scaleFactor = inWidth * 1f / width;
        int requireHeight = (int) (inHeight / scaleFactor);
        int requireWidth = width;
        return scaleCropBitmap(bmp, true, requireWidth, requireHeight);
    }


    /**
     * convert view to bitmap
     */
    public static Bitmap viewToBitmap(View view) {
        // The caching flag and background colour are saved so they can be restored after the
        // capture.
        boolean willNotCacheDrawing = view.willNotCacheDrawing(); // 记录原值
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor(); // 记录原值
        // 0x000000 is 0, a fully transparent background.
        view.setDrawingCacheBackgroundColor(0x000000);
        // A cache built with a non-zero background is discarded, so the rebuild uses the
        // transparent one.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // The drawing cache belongs to the view and is released just below, so a copy is returned.
        Bitmap result = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache(); // release the cache
        view.setWillNotCacheDrawing(willNotCacheDrawing); // 恢复原值
        view.setDrawingCacheBackgroundColor(color); // 恢复原值
        return result;
    }

    // 只调整JPEG质量，不缩小尺寸
    public static byte[] compressJpegToSize(Bitmap bitmap, int targetSize) {
        // Runs the same quality search as the first stage of compressToSizeRange, with the 5 KB
        // default tolerance, but never scales. If no quality reaches targetSize plus tolerance,
        // the loop ends after trying quality 31, and those bytes are returned even though they
        // exceed the target.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int low = MIN_QUALITY;
        int high = 100;
        while (high - low > 1) {
            int o = (low + high) / 2;
            byteArrayOutputStream.reset();
            bitmap.compress(CompressFormat.JPEG, o, byteArrayOutputStream);
            int len = byteArrayOutputStream.toByteArray().length;
            Logger.logFormat(TAG, "options: %d, length: %d", o, len / 1024);
            if (len <= targetSize + SIZE_TOLERANCE) {
                break;
            } else if (len > targetSize) {
                high = o;
            } else {
                low = o;
            }
        }

        byte[] result = byteArrayOutputStream.toByteArray();
        StringUtils.closeQuietly(byteArrayOutputStream);
        return result;
    }

    /**
     * since bitmap.getByteCount is implemented since API 12
     */
    public static int getBitmapByteCount(final Bitmap bitmap) {
        // From KitKat on, the allocation size is used, which can be larger than the pixel data
        // when a bitmap reuses a bigger buffer; the oldest releases multiply row bytes by height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * Rewrites the file in place as JPEG when it exceeds 310 KB, which allows 10 KB of slack over
     * the 300 KB goal. Files at or below that size are left unchanged.
     */
    public static void compressFileBelow300K(File file) {


        if (file.length() <= 310 * 1024) {
            Logger.d(TAG, "compressBmpBelow300K file.length: " + file.length() + " below 300k");
            return;
        }
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), o);

        final int REQUIRED_WIDTH = 1024;
        final int REQUIRED_HIGHT = 1024;
        //Find the correct scale value. It should be the power of 2.
        int scale = 1;
        int origW = o.outWidth;
        int origH = o.outHeight;
        // Halves both sides and doubles the sample size while both sides are at least 1024:
        // 4000x3000 goes to 2000x1500 and then 1000x750, so scale ends at 4. An image with either
        // side under 1024 is decoded at full size.
        while (origW >= REQUIRED_WIDTH && origH >= REQUIRED_HIGHT) {
            origW /= 2;
            origH /= 2;
            scale *= 2;
        }

        Logger.d(TAG, "compressBmpBelow300K Resize: " + scale);

        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), o);

        // Quality starts at 95 and drops by 10 on each pass: 95, 85, and so on down to 5. The loop
        // stops at the first encoding within 310 KB, or after quality 5 because that is below 10,
        // and keeps that last encoding even if it is still larger.
        int quality = 95;
        try {
            ByteArrayOutputStream bos;
            while (true) {
                bos = new ByteArrayOutputStream();
                Logger.d(TAG, "Quality: " + quality);
                bmp.compress(CompressFormat.JPEG, quality, bos);
                Logger.d(TAG, "Size: " + bos.size());
                // Closing a ByteArrayOutputStream has no effect, so size and toByteArray still
                // work afterwards.
                bos.close();
                if (bos.size() <= 310 * 1024 || quality < 10) {
                    break;
                }
                quality -= 10;
            }
            byte[] bmpPicByteArray = bos.toByteArray();

            // The orientation tag is read before the file is overwritten, because Bitmap.compress
            // writes no EXIF data; the tag is copied back onto the new file below.
            ExifInterface origExifInterface = new ExifInterface(file.getAbsolutePath());
            String orientation = origExifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bmpPicByteArray);
            fos.flush();
            fos.close();

            if (orientation != null) {
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exifInterface.saveAttributes();
            }

        } catch (Exception e) {
            // Any failure, whether in decoding, EXIF handling or writing, is only logged, so the
            // file can be left as it was or already rewritten.
            Logger.e(TAG, "Error on saving file");
        }
    }

    /**
     * Encodes as a quality-100 JPEG and returns Base64 text with the DEFAULT flags, which wrap
     * lines. A null bitmap or an IOException returns null.
     */
    public static String encodeToBase64(Bitmap bitmap) {
        if (null != bitmap) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                return Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The returned options carry the size in outWidth and outHeight; no bitmap is kept.
     */
    public static Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        return options;
    }

    /**
     * Returns false when the EXIF data cannot be read, and true without touching the file when no
     * rotation is needed. Otherwise it decodes, rotates and overwrites the same path as PNG,
     * whatever the file's extension.
     */
    public static boolean fixImageOrientation(String path) {
        int rotate = readExifRotation(path);
        if (rotate < 0) {
            return false;
        }

        if (rotate == 0) {
            return true;
        }

        Bitmap bmp = BitmapFactory.decodeFile(path);
        bmp = rotateBitmap(rotate, bmp);
        if (bmp == null) {
            return false;
        }

        boolean bRet = BitmapUtil.saveAsPng(bmp, path);

        return bRet;
    }

    /**
     * The matrix-based createBitmap sizes the result to the rotated bounds, so 90 or 270 degrees
     * swaps width and height.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap srcBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
    }

    /**
     * Only the three pure rotation tags map to degrees. Normal, missing and mirrored orientations
     * give 0, and an unreadable file gives -1.
     */
    public static int readExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);


            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return rotate;
    }

    /**
     * Deletes any existing file and creates missing parent directories before writing. The quality
     * of 90 has no effect for PNG.
     */
    public static boolean saveAsPng(Bitmap bitmap, String strFileName) {
        if (null == bitmap || StringUtils.isEmpty(strFileName)) {
            return false;
        }


        File file = new File(strFileName);
        if (file.exists()) {
            file.delete();
        }
        File orgFile = new File(file.getParent());
        if (!orgFile.exists()) {
            orgFile.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(CompressFormat.PNG, 90, fos);
            fos.flush();
            Logger.i(TAG, "已经保存");
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            StringUtils.closeQuietly(fos);
        }

        return false;
    }

    /**
     * targetBmp is scaled to srcBmp's width, with its height scaled by the same factor, and then
     * drawn directly below srcBmp: a 1080-wide source over a 540x300 target gives a 1080x600 lower
     * half on a canvas srcH + 600 tall.
     */
    public static Bitmap concatVertically(Bitmap srcBmp, Bitmap targetBmp) {
        if (null == srcBmp || null == targetBmp) {
            return null;
        }

        int srcBmpW = srcBmp.getWidth();
        int srcBmpH = srcBmp.getHeight();
        int targetBmpW = targetBmp.getWidth();
        int targetBmpH = targetBmp.getHeight();

        if (srcBmpW != targetBmpW) {
            float scaleFactor = srcBmpW * 1.f / targetBmpW;
            targetBmpH = (int) (targetBmpH * scaleFactor);
            targetBmp = BitmapUtil.scaleToSize(targetBmp, srcBmpW, targetBmpH);
        }

        if (null == targetBmp) {
            return null;
        }


        Bitmap canvasBmp = Bitmap.createBitmap(srcBmpW, srcBmpH + targetBmpH, Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBmp);
        canvas.drawBitmap(srcBmp, 0, 0, null);
        canvas.drawBitmap(targetBmp, 0, srcBmpH, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return canvasBmp;
    }

    /**
     * Each side grows by twice padding: 100x80 with a padding of 10 gives a 120x100 bitmap filled
     * with backgroundColor, with the source drawn at 10,10.
     */
    public static Bitmap addPadding(Bitmap srcBitmap, int padding, int backgroundColor) {
        if (null == srcBitmap) {
            return null;
        }

        int srcBitmapWidth = srcBitmap.getWidth();
        int srcBitmapHeight = srcBitmap.getHeight();
        Bitmap canvasBmp = Bitmap.createBitmap(srcBitmapWidth + (padding * 2), srcBitmapHeight + (padding * 2), Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBmp);
        canvas.drawColor(backgroundColor);

        canvas.drawBitmap(srcBitmap, padding, padding, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return canvasBmp;
    }

    /**
     * Expects text with a prefix before a comma, such as a data URI header, and decodes only the
     * second comma-separated part. A missing comma, null input, bad Base64 or undecodable bytes
     * are caught and yield null.
     */
    public static Bitmap decodeBase64(String inputString) {

        Bitmap bitmap = null;
        try {
            byte[] encodeByte = Base64.decode(inputString.split(",")[1],
                    Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Unlike viewToBitmap, this builds the view's drawing cache with its current settings and
     * leaves the cache in place; it returns a copy of it.
     */
    public static Bitmap viewToBitmapCopy(View view) {
        if (null == view) {
            return null;
        }
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }
}
