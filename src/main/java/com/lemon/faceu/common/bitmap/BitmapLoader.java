/*
 * Loads Bitmaps from four sources: the app's cache stream, decrypted or plain, plus files, assets
 * and video thumbnails. Every loader first asks AppCore's bitmap cache, keyed by the url, path or
 * asset name together with its options. The two cache-stream loaders open the stream through
 * AppContextProvider under IOUtil.toHashedName(url) and put each non-null result back into
 * AppCore's cache; the file, asset and thumbnail loaders only read from it. With size options,
 * file and asset loading runs a bounds-only decode to pick inSampleSize, decodes for real, and
 * then scales up to the exact target when the result is smaller.
 */
package com.lemon.faceu.common.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StreamOptions;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    static final String TAG = "LoadUtil";

    /**
     * Returns the cached bitmap if there is one; otherwise reads the encrypted cache entry in one
     * buffer and decrypts it with key through decodeStream. Returns null when no stream opens or
     * decoding throws.
     */
    public static Bitmap loadWithCache(RequestOptions requestOptions, String url, byte[] key) {


        Bitmap bitmap;
        if (null != (bitmap = AppCore.getInstance().loadBitmap(url, requestOptions, null))) {
            Logger.d(TAG, "find bitmap from cache");
            return bitmap;
        }

        Logger.d(TAG, "load Encode Interal file: " + url);
        StreamOptions.ValueRef lenRef = new StreamOptions.ValueRef();
        InputStream inputStream = AppContextProvider.openCacheStream(requestOptions, IOUtil.toHashedName(url), lenRef);

        if (null == inputStream) {
            Logger.d(TAG, "can't inputStream for url: " + url);
            return null;
        }

        try {
            // The entry length reported through lenRef sizes the whole read buffer. A negative
            // value makes the array allocation throw, and the catch below turns that into null.
            int newFileLength = (int) lenRef.value;
            Logger.i(TAG, "file size: " + newFileLength);
            bitmap = decodeStream(inputStream, newFileLength, key);
        } catch (Exception e) {
            Logger.e(TAG, "exception on load from file, " + e.getMessage());
            return null;
        } finally {
            StringUtils.closeQuietly(inputStream);
        }

        // Only non-null results are cached, so a failed decode is tried again from the stream on
        // the next call.
        if (null != bitmap) {
            AppCore.getInstance().putBitmap(url, requestOptions, null, bitmap);
        }

        return bitmap;
    }

    /**
     * Allocates exactly newFileLength bytes and makes a single read call before decrypting and
     * decoding the buffer.
     */
    public static Bitmap decodeStream(InputStream inputStream, int newFileLength, byte[] key) throws IOException {
        byte[] buf = new byte[newFileLength];
        int len = inputStream.read(buf);
        // Any count other than the expected length gives null rather than decoding a partial
        // buffer; for example, expecting 1000 bytes and getting 512 (or -1 at end of stream)
        // returns null.
        if (len != newFileLength) {
            Logger.e(TAG, "origin file size: %d, read length: %d", newFileLength, len);
            return null;
        }

        // decrypts the buffer in place with the given key
        StringUtils.decrypt(buf, key);

        // decodeByteArray returns null when the decrypted bytes are not a decodable image, and
        // loadWithCache then caches nothing.
        return BitmapFactory.decodeByteArray(buf, 0, buf.length);
    }

    /**
     * Same cache lookup and stream as loadWithCache, but decodes the stream directly with no
     * decryption.
     */
    public static Bitmap loadFromUrl(RequestOptions requestOptions, String url) {

        Bitmap bitmap;
        if (null != (bitmap = AppCore.getInstance().loadBitmap(url, requestOptions, null))) {
            Logger.d(TAG, "find bitmap from cache");
            return bitmap;
        }


        StreamOptions.ValueRef lenRef = new StreamOptions.ValueRef();
        InputStream inputStream = AppContextProvider.openCacheStream(requestOptions, IOUtil.toHashedName(url), lenRef);
        if (null == inputStream) {
            Logger.d(TAG, "can't inputStream for url: " + url);
            return null;
        }

        try {
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (OutOfMemoryError e) {
                // After an OutOfMemoryError the decode is attempted a second time on the same
                // stream.
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Error e) {
            // Catching Error covers an OutOfMemoryError from the second attempt. Any failure
            // returns null, and the stream is still closed in finally.
            Logger.e(TAG, "load failed!" + e.getMessage());
            return null;
        } catch (Exception e) {
            Logger.e(TAG, "load failed!" + e.getMessage());
            return null;
        } finally {
            StringUtils.closeQuietly(inputStream);
        }

        if (null != bitmap) {
            AppCore.getInstance().putBitmap(url, requestOptions, null, bitmap);
        }

        return bitmap;
    }

    /**
     * Results from this path are read from AppCore's cache but never stored into it.
     */
    public static Bitmap loadFromFile(String filepath, ImageOptions.SizeOptions sizeOptions) {
        Bitmap bitmap = AppCore.getInstance().loadBitmap(filepath, null, sizeOptions);
        if (null != bitmap) {
            return bitmap;
        }

        File file = new File(filepath);
        if (!file.exists()) {
            Logger.d(TAG, "file not exists");
            return null;
        }

        try {
            if (sizeOptions != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // With inJustDecodeBounds set, this call fills only outWidth and outHeight and
                // allocates no pixels.
                BitmapFactory.decodeFile(filepath, options);
                options.inSampleSize = 1;
                // Landscape example: a 4000x3000 source with a 1000x1000 target has width >
                // height, so inSampleSize = round(3000/1000) = 3. Portrait example: 1080x1920 with
                // a 540x960 target gives round(1080/540) = 2.
                if (options.outHeight > sizeOptions.height || options.outWidth > sizeOptions.width) {
                    if (options.outWidth > options.outHeight) {
                        options.inSampleSize = Math.round((float) options.outHeight / (float) sizeOptions.height);
                    } else
                        options.inSampleSize = Math.round((float) options.outWidth / (float) sizeOptions.width);
                }

                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(filepath, options);
                // After the real decode, outWidth and outHeight hold the sampled size. For
                // example, 2600x1600 at sample size 2 decodes to 1300x800; since 800 < 1000 it is
                // stretched to exactly 1000x1000, ignoring the aspect ratio.
                if (options.outHeight < sizeOptions.height || options.outWidth < sizeOptions.width) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, sizeOptions.width, sizeOptions.height, true);
                    // createScaledBitmap can return the same instance when the size already
                    // matches, so the source is recycled only when a new bitmap was made.
                    if (newBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = newBitmap;
                    }
                }
            } else {
                bitmap = BitmapFactory.decodeFile(filepath);
            }
        } catch (Exception e) {
            // Any exception from decoding or scaling returns null.
            Logger.e(TAG, "exception on load from file, " + e.getMessage());
            return null;
        }
        return bitmap;
    }

    /**
     * Uses the same sizing steps as loadFromFile, but reads through AssetManager and skips scaling
     * when the decode returned null.
     */
    public static Bitmap loadFromAssets(String filename, ImageOptions.AssetOptions assetOptions) {

        Bitmap bitmap = AppCore.getInstance().loadBitmap(filename, null, assetOptions);
        if (null != bitmap) {
            Logger.d(TAG, "find bitmap from cache");
            return bitmap;
        }

        AssetManager am = AppCore.getInstance().getContext().getAssets();
        try {
            if (assetOptions != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // decodeAsset opens a fresh stream on each call, so the real decode below starts
                // again from the first byte.
                decodeAsset(am, filename, options);
                options.inSampleSize = 1;
                if (options.outHeight > assetOptions.height || options.outWidth > assetOptions.width) {
                    if (options.outWidth > options.outHeight) {
                        options.inSampleSize = Math.round((float) options.outHeight / (float) assetOptions.height);
                    } else
                        options.inSampleSize = Math.round((float) options.outWidth / (float) assetOptions.width);
                }

                options.inJustDecodeBounds = false;

                bitmap = decodeAsset(am, filename, options);
                if (null != bitmap && (options.outHeight < assetOptions.height || options.outWidth < assetOptions.width)) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, assetOptions.width, assetOptions.height, true);
                }
            } else {
                bitmap = decodeAsset(am, filename, null);
            }
        } catch (IOException e) {
            // Only IOException is caught, for example when am.open finds no such asset; other
            // exceptions reach the caller.
            Logger.e(TAG, "load assert failed, " + e.getMessage());
            return null;
        }
        return bitmap;
    }

    /**
     * Opens the asset, decodes it with the given options (null means defaults), and closes the
     * stream in finally even when decoding throws.
     */
    private static Bitmap decodeAsset(AssetManager am, String filename, BitmapFactory.Options options) throws IOException {
        InputStream in = am.open(filename);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            StringUtils.closeQuietly(in);
        }
    }

    /**
     * Checks the cache by path and returns null when the file is missing. A null thumbnail gives
     * null either way: directly when sizeOptions is null, or through the caught exception from
     * getHeight when it is set.
     */
    public static Bitmap loadVideoThumbnail(String filepath, ImageOptions.SizeOptions sizeOptions) {
        Bitmap bitmap = AppCore.getInstance().loadBitmap(filepath, null, sizeOptions);
        if (null != bitmap) {
            return bitmap;
        }

        File file = new File(filepath);
        if (!file.exists()) {
            Logger.d(TAG, "file not exists");
            return null;
        }

        try {
            int kind = MediaStore.Images.Thumbnails.FULL_SCREEN_KIND;
            if (sizeOptions instanceof ImageOptions.RotatedSizeOptions) {
                ImageOptions.RotatedSizeOptions rotSizeOptions = (ImageOptions.RotatedSizeOptions) sizeOptions;
                // A RotatedSizeOptions with a positive rotation passes that rotation value to
                // createVideoThumbnail as the kind argument. Zero or a negative value keeps
                // FULL_SCREEN_KIND.
                if (rotSizeOptions.rotation > 0) {
                    kind = rotSizeOptions.rotation;
                }
            }

            bitmap = ThumbnailUtils.createVideoThumbnail(filepath, kind);
            // Scales up to the exact target when either side is smaller, and recycles the original
            // only when scaling produced a new object.
            if (sizeOptions != null && (bitmap.getHeight() < sizeOptions.height || bitmap.getWidth() < sizeOptions.width)) {
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, sizeOptions.width, sizeOptions.height, true);
                if (newBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = newBitmap;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "exception on load from file, " + e.getMessage());
            return null;
        }
        return bitmap;
    }
}
