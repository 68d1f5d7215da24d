/*
 * Decodes images into Bitmaps from files, byte arrays, resources, assets or content URIs,
 * optionally downsampled toward a target size. It also builds cropped or fitted thumbnails,
 * rotates bitmaps and writes them to disk. The public decode entry points funnel into
 * decodeBitmapInternal, which picks the options (and a sample size from a bounds-only pass) and
 * hands the actual decode to decodeWithOptions, which selects the source. Resource, asset and URI
 * sources read the context from GalleryContextHolder, so it must be set before those paths run.
 * Rotation and saving recycle the bitmaps they replace, so an input bitmap must not be reused
 * after rotateBitmap, or after saveBitmap with needRecycle set.
 */
package com.draletro.beauty.gallery.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.cache.GalleryContextHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GalleryBitmapUtil {

    public static final double ASPECT_RATIO_LIMIT = 2;
    /**
     * Pixel budget for the sampled decode in extractThumbnail: the sample size grows until the
     * decoded area is at most 1920*1440 = 2,764,800 pixels.
     */
    public static final int MAX_DECODE_PIXELS = 1920 * 1440;
    static final String TAG = "GalleryBitmapUtil";

    /**
     * Compares in double so doubling the width cannot overflow int; e.g. 100x201 returns true and
     * 100x200 returns false.
     */
    public static boolean isHeightOverTwiceWidth(int width, int height) {
        return ((double) height) > ((double) width) * 2d;
    }

    public static boolean isWidthOverTwiceHeight(int width, int height) {
        return ((double) width) > ((double) height) * 2d;
    }

    /**
     * Zero targets and zero density make decodeBitmapInternal decode once at native size with no
     * inDensity set.
     */
    public static Bitmap decodeFile(String path) {
        return decodeFileScaled(path, 0, 0, 0.0f);
    }

    /**
     * A density of 0 leaves inDensity unset, and any other value is multiplied by 160 (2.0 gives
     * 320). Both targets 0 mean no downsampling, and a negative target yields null without a log
     * line.
     */
    public static Bitmap decodeFileScaled(String path, int targetWidth, int targetHeight, float density) {
        return decodeBitmapInternal(0, path, null, null, false, density, targetWidth, targetHeight);
    }

    /**
     * Unlike the file path, this rejects null or empty data and negative targets up front, logging
     * and returning null in both cases.
     */
    public static Bitmap decodeByteArray(byte[] data, int targetWidth, int targetHeight) {
        if (data == null || data.length == 0) {
            Logger.w(TAG, "error input: data is null");
            return null;
        } else if (targetWidth >= 0 && targetHeight >= 0) {
            return decodeBitmapInternal(0, null, data, null, false, 0.0f, targetWidth, targetHeight);
        } else {
            Logger.d(TAG, "error input: targetWidth %d, targetHeight %d", targetWidth, targetHeight);
            return null;
        }
    }

    //调用本方法，不进行缩放
    public static Bitmap decodeByteArrayFullSize(byte[] data) {
        return decodeByteArray(data, 0, 0);
    }

    /**
     * When both targets are zero the image is decoded once at native size. Otherwise a bounds-only
     * pass reads the dimensions, and inSampleSize becomes the larger of the two ratios truncated
     * to int; e.g. 4000x3000 into 1000x1000 gives max(4.0, 3.0) = 4. Any failure other than
     * IncompatibleClassChangeError triggers one retry with RGB_565, and null is returned if that
     * retry also fails.
     */
    static Bitmap decodeBitmapInternal(int resId, String path, byte[] data, Uri uri, boolean fromAssets, float density, int targetWidth, int targetHeight) {
        int sampleSize = 0;
        boolean noScale = false;
        if (targetWidth == 0 && targetHeight == 0) {
            noScale = true;
        }
        if (targetWidth < 0 || targetHeight < 0) {
            return null;
        }
        try {
            Options options = new Options();
            if (density != 0.0f) {
                options.inDensity = (int) (density * 160.0f);
            }
            if (!noScale) {
                options.inJustDecodeBounds = true;
                decodeWithOptions(options, data, path, uri, fromAssets, resId);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // The fresh Options drop inJustDecodeBounds and also the inDensity set above, so
                // the scaled decode uses ARGB_8888 with no density.
                options = new Options();
                options.inPreferredConfig = Config.ARGB_8888;
                // If the image already fits inside both targets, no sampling is set and sampleSize
                // stays 0.
                if (outWidth > targetWidth || outHeight > targetHeight) {
                    options.inSampleSize = (int) Math.max(((float) outWidth) / ((float) targetWidth), ((float) outHeight) / ((float) targetHeight));
                    sampleSize = options.inSampleSize;
                }
            }
            return decodeWithOptions(options, data, path, uri, fromAssets, resId);
        } catch (IncompatibleClassChangeError e) {
            Logger.e("MicroMsg.Crash", "May cause dvmFindCatchBlock crash!", e);
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
            incompatibleClassChangeError.initCause(e);
            throw incompatibleClassChangeError;
        } catch (Throwable th) {
            // RGB_565 takes two bytes per pixel against four for ARGB_8888. Density has to be
            // reapplied because these options are new.
            Options fallbackOptions = new Options();
            if (density != 0.0f) {
                fallbackOptions.inDensity = (int) (density * 160.0f);
            }
            fallbackOptions.inPreferredConfig = Config.RGB_565;
            // sampleSize is nonzero only if the first attempt finished its bounds pass and needed
            // sampling, so a failure during the bounds pass makes the retry decode at full size.
            if (!(noScale || sampleSize == 0)) {
                fallbackOptions.inSampleSize = sampleSize;
            }
            try {
                return decodeWithOptions(fallbackOptions, data, path, uri, fromAssets, resId);
            } catch (IncompatibleClassChangeError e) {
                Logger.e("MicroMsg.Crash", "May cause dvmFindCatchBlock crash!", e);
                IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError("May cause dvmFindCatchBlock crash!");
                incompatibleClassChangeError.initCause(e);
                throw incompatibleClassChangeError;
            } catch (Throwable retryError) {
                return null;
            }
        }
    }

    /**
     * Source precedence is non-empty data first, then a positive resId or the file path when
     * neither uri nor fromAssets is given, then an asset path, then the content URI. With both
     * fromAssets and a uri, the asset wins. Null is returned without decoding when every source is
     * absent or an asset is requested with no path. Open failures propagate as exceptions into
     * decodeBitmapInternal's fallback.
     */
    static Bitmap decodeWithOptions(Options options, byte[] data, String path, Uri uri, boolean fromAssets, int resId) throws Exception {
        Bitmap bitmap;
        if (StringUtils.isEmptyBytes(data) && StringUtils.isNullOrEmpty(path) && uri == null && resId <= 0) {
            return null;
        }
        if (!StringUtils.isEmptyBytes(data)) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        if (uri == null && !fromAssets) {
            // A positive resId takes priority over path here; the guard above ensures path is
            // non-empty when resId is not positive.
            return resId > 0 ? BitmapFactory.decodeResource(GalleryContextHolder.getContext().getResources(), resId, options) : BitmapFactory.decodeFile(path, options);
        } else {
            InputStream stream;
            if (fromAssets) {
                if (StringUtils.isNullOrEmpty(path)) {
                    return null;
                }
                AssetManager assets = GalleryContextHolder.getContext().getAssets();
                stream = assets.open(path);
            } else {
                stream = GalleryContextHolder.getContext().getContentResolver().openInputStream(uri);
            }
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bitmap;
        }
    }

    /**
     * The parameter order is height before width. With trimToFit the image is scaled to cover the
     * box and then center-cropped to exactly reqWidth x reqHeight; otherwise it is scaled to fit
     * inside the box, keeping its aspect ratio. Null is returned on bad arguments, unreadable
     * bounds, a failed decode or OutOfMemoryError.
     */
    public static Bitmap extractThumbnail(String pathName, int reqHeight, int reqWidth, boolean trimToFit) {
        if (StringUtils.isNullOrEmpty(pathName)) {
            Logger.e(TAG, "extractThumbNail path null or nil");
            return null;
        } else if (reqHeight <= 0 || reqWidth <= 0) {
            Logger.e(TAG, "extractThumbNail height:" + reqHeight + " width:" + reqWidth);
            return null;
        } else {
            Options options = new Options();
            try {
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this call only fills outWidth and outHeight; the
                // recycle below only runs if a bitmap is returned anyway.
                Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
                if (bitmap != null) {
                    Logger.i(TAG, "extractThumeNail bitmap recycle, adsf." + bitmap.toString());
                    bitmap.recycle();
                }
                if (options.outHeight <= 0 || options.outWidth <= 0) {
                    Logger.e(TAG, "decode[%s] error, outHeight[%d] outWidth[%d]", pathName, Integer.valueOf(options.outHeight), Integer.valueOf(options.outWidth));
                    return null;
                }
                Logger.d(TAG, "extractThumbNail: round=" + reqWidth + "x" + reqHeight + ", crop=" + trimToFit);
                double beY = (((double) options.outHeight) * 1.0d) / ((double) reqHeight);//高与所给宽高比
                double beX = (((double) options.outWidth) * 1.0d) / ((double) reqWidth);//宽与所给宽高比
                Logger.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
                int sampleSize;
                //裁剪时取较小的比例，否则取较大的比例
                if (trimToFit) {
                    // E.g. a 4000x3000 image into 400x400 gives beX = 10 and beY = 7.5. Cropping
                    // takes (int) 7.5 = 7, so the decode stays at least as large as the box;
                    // fitting takes 10.
                    sampleSize = beY > beX ? (int) beX : (int) beY;
                } else {
                    sampleSize = beY < beX ? (int) beX : (int) beY;
                }
                options.inSampleSize = sampleSize;
                if (options.inSampleSize <= 1) {
                    options.inSampleSize = 1;
                }
                // E.g. 8000x6000 (48,000,000 pixels) starting at sample 2 steps through
                // 12,000,000, 5,333,333 and 3,000,000 pixels before stopping at sample 5 with
                // 1,920,000. Sampling only trims memory; the exact size comes from the scale step
                // below.
                while ((options.outHeight * options.outWidth) / options.inSampleSize / options.inSampleSize > MAX_DECODE_PIXELS) {
                    options.inSampleSize++;
                }
                int heightSample;
                int widthSample;
                // The output keeps the source aspect ratio, and the minor side is rounded up with
                // ceil. Cropping fixes the side with the smaller ratio to the box so the other
                // side covers it; fitting fixes the side with the larger ratio. E.g. 4000x3000
                // into 400x400: cropping gives ceil(400*4000/3000) = 534 by 400, and fitting gives
                // 400 by 300.
                if (trimToFit) {
                    if (beY > beX) {
                        heightSample = (int) Math.ceil((((double) reqWidth) * 1.0d) * ((double) options.outHeight) / ((double) options.outWidth));//等比例缩放
                        widthSample = reqWidth;
                    } else {
                        widthSample = (int) Math.ceil((((double) reqHeight) * 1.0d) * ((double) options.outWidth) / ((double) options.outHeight));
                        heightSample = reqHeight;
                    }
                } else if (beY < beX) {
                    heightSample = (int) Math.ceil(((((double) reqWidth) * 1.0d) * ((double) options.outHeight)) / ((double) options.outWidth));
                    widthSample = reqWidth;
                } else {
                    widthSample = (int) Math.ceil(((((double) reqHeight) * 1.0d) * ((double) options.outWidth)) / ((double) options.outHeight));
                    heightSample = reqHeight;
                }
                // These clamps keep both sizes passed to createScaledBitmap at least 1.
                if (heightSample <= 0) {
                    heightSample = 1;
                }
                if (widthSample <= 0) {
                    widthSample = 1;
                }
                // The flag must be cleared, or decodeFile would again fill in only the bounds.
                options.inJustDecodeBounds = false;
                options.inMutable = true;
                Logger.logFormat(TAG, "bitmap required size= %dx%d, orig=%dx%d, sample=%d", Integer.valueOf(widthSample), Integer.valueOf(heightSample), Integer.valueOf(options.outWidth), Integer.valueOf(options.outHeight), Integer.valueOf(options.inSampleSize));
                bitmap = BitmapFactory.decodeFile(pathName, options);
                if (bitmap == null) {
                    Logger.e(TAG, "bitmap decode failed");
                    return null;
                }
                Logger.d(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x" + bitmap.getHeight());
                // createScaledBitmap may hand back the same object when the size already matches,
                // so the decoded bitmap is recycled only when a distinct result exists.
                Bitmap sampleSizeBitmap = Bitmap.createScaledBitmap(bitmap, widthSample, heightSample, true);
                Bitmap dstBitmap = bitmap;
                if (!(dstBitmap == sampleSizeBitmap || sampleSizeBitmap == null)) {
                    Logger.d(TAG, "extractThumbNail bitmap recycle adsfad." + dstBitmap.toString());
                    dstBitmap.recycle();
                    dstBitmap = sampleSizeBitmap;
                }
                if (trimToFit) {
                    // Center-crop offsets are halved by a shift; e.g. 534x400 into 400x400 gives
                    // dx = 67 and dy = 0. A negative offset is logged and clamped to 0 so the crop
                    // starts at the edge.
                    int dx = (dstBitmap.getWidth() - reqWidth) >> 1;
                    int dy = (dstBitmap.getHeight() - reqHeight) >> 1;
                    if (dx < 0 || dy < 0) {
                        Logger.e(TAG, "fix crop image error %d %d %d %d", Integer.valueOf(dstBitmap.getWidth()), Integer.valueOf(dstBitmap.getHeight()), Integer.valueOf(reqWidth), Integer.valueOf(reqHeight));
                        if (dx < 0) {
                            dx = 0;
                        }
                        if (dy < 0) {
                            dy = 0;
                        }
                    }
                    Bitmap trimSizeBitmap = Bitmap.createBitmap(dstBitmap, dx, dy, reqWidth, reqHeight);
                    // If no cropped bitmap comes back, the scaled but uncropped bitmap is returned
                    // instead.
                    if (trimSizeBitmap == null) {
                        return dstBitmap;
                    }
                    if (dstBitmap != trimSizeBitmap) {
                        Logger.d(TAG, "extractThumbNail bitmap recycle adsfaasdfad." + dstBitmap.toString());
                        dstBitmap.recycle();
                        dstBitmap = trimSizeBitmap;
                    }
                    Logger.d(TAG, "bitmap croped size=" + dstBitmap.getWidth() + "x" + dstBitmap.getHeight());
                }
                return dstBitmap;
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "decode bitmap failed: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * A multiple of 360 returns the input untouched; -720 also qualifies, because its remainder
     * -0.0 equals 0.0. Other angles rotate about the center with filtering, and the input is
     * recycled whenever a new bitmap is produced, so callers must switch to the returned one.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (degree % 360.0f == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Logger.d(TAG, "resultBmp is null: " + (result == null) + "  degree:" + degree);
        if (bitmap != result) {
            Logger.i(TAG, "rotate bitmap recycle ajsdfasdf adsf." + bitmap.toString());
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Decodes src at full size, rotates it about its center and writes it with saveBitmap, which
     * recycles the rotated bitmap. Returns false when decoding fails or saving throws IOException.
     */
    public static boolean rotateAndSaveImage(String src, int degree, CompressFormat format, int quality, String dstImgPath) {
        Bitmap bitmap = decodeFile(src);
        if (bitmap == null) {
            Logger.e(TAG, "rotate: create bitmap fialed");
            return false;
        }
        float x = (float) bitmap.getWidth();
        float y = (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate((float) degree, x / 2.0f, y / 2.0f);
        Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, (int) x, (int) y, matrix, true);
        if (bitmap != bitmapRotated) {
            Logger.i(TAG, "rotate bitmap recycle adjfjads fadsj fsadjf dsa." + bitmap.toString());
            bitmap.recycle();
        }
        try {
            saveBitmap(bitmapRotated, quality, format, dstImgPath, true);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "create thumbnail from orig failed: " + dstImgPath);
            e.printStackTrace();
            return false;
        }
    }

    public static boolean rotateAndSaveImageToDir(String src, int degree, CompressFormat format, int quality, String dstDirPath, String dstImgName) {
        // No separator is inserted, so dstDirPath needs its own trailing separator.
        return rotateAndSaveImage(src, degree, format, quality, dstDirPath + dstImgName);
    }

    /**
     * Creates missing parent directories and the file, compresses the bitmap into it, flushes,
     * optionally recycles, and then closes the stream. An empty path or a false return from
     * compress raises IOException. IOException and FileNotFoundException are logged and rethrown
     * after a quiet close, while other Exceptions are logged and swallowed, so the method can
     * return normally without having written the file.
     */
    public static void saveBitmap(Bitmap bitmap, int quality, CompressFormat format, String pathName, boolean needRecycle) throws IOException {
        if (StringUtils.isNullOrEmpty(pathName)) {
            throw new IOException("saveBitmapToImage pathName null or nil");
        }
        Logger.d(TAG, "saving to " + pathName);
        File imageFile = new File(pathName);
        FileOutputStream fos = null;
        try {
            if (!imageFile.exists()) {
                imageFile.getParentFile().mkdirs();
                imageFile.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                if (!bitmap.compress(format, quality, outputStream)) {
                    throw new IOException("saveBitmapToImage compress failed");
                }
                outputStream.flush();
                // Recycling happens only after a successful compress and flush, because the
                // exceptions above skip it.
                if (needRecycle) {
                    Logger.i(TAG, "saveBitmapToImage bitmap recycle." + bitmap.toString());
                    bitmap.recycle();
                }
                StringUtils.closeQuietly(outputStream);
            } catch (FileNotFoundException e) {
                // fos is set so the outer handlers also see the open stream and close it quietly
                // before rethrowing.
                fos = outputStream;
                e.printStackTrace();
                Logger.d(TAG, "FileNotFoundException %s", e.toString());
                StringUtils.closeQuietly(fos);
                throw e;
            } catch (IOException e) {
                fos = outputStream;
                e.printStackTrace();
                Logger.d(TAG, "IOException %s", e.toString());
                StringUtils.closeQuietly(fos);
                throw e;
            } catch (Exception e) {
                fos = outputStream;
                e.printStackTrace();
                Logger.d(TAG, "Exception %s", e.toString());
                StringUtils.closeQuietly(fos);
            } catch (Throwable th) {
                fos = outputStream;
                throw th;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.d(TAG, "FileNotFoundException %s", e.toString());
            StringUtils.closeQuietly(fos);
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d(TAG, "IOException %s", e.toString());
            StringUtils.closeQuietly(fos);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "Exception %s", e.toString());
            StringUtils.closeQuietly(fos);
        } catch (Throwable th) {
            StringUtils.closeQuietly(fos);
            throw th;
        }
    }

    /**
     * Reads only the bounds of pathName, without allocating pixels, and passes the dimensions to
     * computeFitSize.
     */
    public static PointF computeScaledSize(int targetWidth, int targetHeight, String pathName) {
        Options op = new Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, op);
        return computeFitSize(targetWidth, targetHeight, op.outWidth, op.outHeight);
    }

    /**
     * Returns the largest size with the source aspect ratio that fits inside the target, comparing
     * the two ratios by cross-multiplication. E.g. target 100x100 and source 400x200: 100*400 >
     * 200*100, so x = 100 and y = 200*100/400 = 50.
     */
    public static PointF computeFitSize(int targetWidth, int targetHeight, int sourceWidth, int sourceHeight) {
        PointF fitPf = new PointF();
        if (targetHeight * sourceWidth > sourceHeight * targetWidth) {
            //targetHeight/targetWidth > sourceHeight/sourceWidth
            fitPf.x = (float) targetWidth;
            fitPf.y = ((float) sourceHeight) * 1.0f * ((float) targetWidth) / ((float) sourceWidth);
        } else {
            fitPf.y = (float) targetHeight;
            fitPf.x = ((float) sourceWidth) * 1.0f * ((float) targetHeight) / ((float) sourceHeight);
        }
        return fitPf;
    }

    //2的次方缩小
    public static int computeInSampleSize(Options options, int reqWidth, int reqHeight) {
        // E.g. 3 becomes 4 and 5 becomes 8. Above 8 the value is rounded up to a multiple of 8
        // instead, so 13 becomes (13+7)/8*8 = 16 and 17 becomes 24.
        int sampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        if (sampleSize <= 8) {
            int roundedSize = 1;
            while (roundedSize < sampleSize) {
                roundedSize <<= 1;
            }
            sampleSize = roundedSize;
        } else {
            sampleSize = ((sampleSize + 7) / 8) * 8;
        }
        return sampleSize;
    }

    /**
     * A value of -1 for either requirement removes that bound: lowerBound falls to 1 and
     * upperBound rises to 128. lowerBound is ceil(sqrt(w*h/reqHeight)), and upperBound is the
     * smaller of floor(w/reqWidth) and floor(h/reqWidth). E.g. 4000x3000 with reqHeight 1,000,000
     * and reqWidth 500 gives lowerBound = ceil(sqrt(12)) = 4 and upperBound = min(8, 6) = 6, so 6
     * is returned.
     */
    private static int calculateSampleSize(Options options, int reqWidth, int reqHeight) {
        double w = (double) options.outWidth;
        double h = (double) options.outHeight;
        int lowerBound = reqHeight == -1 ? 1 : (int) Math.ceil(Math.sqrt((w * h) / ((double) reqHeight)));
        int upperBound = reqWidth == -1 ? 128 : (int) Math.min(Math.floor(w / ((double) reqWidth)), Math.floor(h / ((double) reqWidth)));
        // When the bounds cross, lowerBound is returned before the -1 checks below are reached.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (reqHeight == -1 && reqWidth == -1) {
            return 1;
        }
        if (reqWidth == -1) {
            return lowerBound;
        }
        return upperBound;
    }
}
