/*
 * Lazily builds and hands out three process-wide disk caches: two LRU caches with a size cap and
 * one file cache with no cap. Each cache is created on its first request and reused afterwards.
 * Static helpers read, probe and fill any RequestOptions cache. A getter returns null when
 * construction throws, so the helpers check the cache or stream for null and report failure as
 * null or false instead of throwing. Writes go through copyStreamToCache, which pairs
 * newOutputStream with completeOutput so an entry is committed only when the whole copy worked.
 */
package com.lemon.faceu.common.cache;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StreamOptions;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppContextProvider {
    static final String TAG = "CacheFactory";

    /**
     * Each field stays null until its getter succeeds; a failed construction leaves it null, so
     * the next call tries again.
     */
    private static RequestOptions oneOffCache;
    private static RequestOptions commonCache;
    private static RequestOptions resCache;

    public static String oneOffCacheName = "one_off";
    public static String commonCacheName = "common";
    public static String resCacheName = "resource";
    public static String downloadCacheName = "download";

    public static RequestOptions getOneOffCache() {
        if (oneOffCache != null)
            return oneOffCache;

        // The unlocked check above is the fast path; checking again inside the lock stops two
        // threads that both saw null from each opening a cache on the same directory.
        synchronized (AppContextProvider.class) {
            if (oneOffCache == null) {
                try {
                    // 100 * 1024 * 1024 = 104,857,600 bytes, the total size cap for this LRU
                    // cache.
                    oneOffCache = new FuDiskLruCache(StoragePaths.oneOffCacheDir, 100 * 1024 * 1024, oneOffCacheName);
                } catch (IOException e) {
                    Logger.e(TAG, "create oneOffCache cahce failed!", e);
                }
            }
        }

        return oneOffCache;
    }

    public static RequestOptions getCommonCache() {
        if (commonCache != null)
            return commonCache;

        synchronized (AppContextProvider.class) {
            if (commonCache == null) {
                try {
                    // Cap of 50 * 1024 * 1024 = 52,428,800 bytes.
                    commonCache = new FuDiskLruCache(StoragePaths.commonCacheDir, 50 * 1024 * 1024, commonCacheName);
                } catch (IOException e) {
                    Logger.e(TAG, "create CommonCache cahce failed!", e);
                }
            }
        }

        return commonCache;
    }

    public static RequestOptions getResCache() {
        if (resCache != null)
            return resCache;

        synchronized (AppContextProvider.class) {
            if (resCache == null) {
                try {
                    // The resource cache has no size cap, so entries stay until they are deleted.
                    resCache = new UnlimitDiskCache(StoragePaths.resCacheDir, resCacheName);
                } catch (IOException e) {
                    Logger.e(TAG, "create ResCache cahce failed!", e);
                }
            }
        }

        return resCache;
    }

    public static InputStream openCacheStream(RequestOptions cache, String key, StreamOptions.ValueRef valueRef) {
        if (cache == null)
            return null;

        return cache.openStream(key, valueRef);
    }

    /**
     * Answers by opening the entry's stream and closing it right away; a null cache or a missing
     * key both give false.
     */
    public static boolean isCached(RequestOptions cache, String key) {
        InputStream inputStream = null;
        boolean result = false;

        inputStream = openCacheStream(cache, key, null);
        result = inputStream != null;

        StringUtils.closeQuietly(inputStream);

        return result;
    }

    /**
     * Returns false for a null stream or when opening or writing the file throws; the output file
     * is always closed, the input only when closeInput is true.
     */
    public static boolean copyStreamToFile(InputStream inputStream, File file, boolean closeInput) {
        if (inputStream == null)
            return false;

        FileOutputStream outputStream = null;
        boolean result = false;

        try {
            outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);
            result = true;

        } catch (IOException e) {
            Logger.e(TAG, "copy stream failed!", e);
            result = false;
        } finally {
            StringUtils.closeQuietly(outputStream);
            if (closeInput)
                StringUtils.closeQuietly(inputStream);
        }

        return result;
    }

    /**
     * Copies in 1024-byte chunks until read reports end of stream; neither stream is closed here,
     * which is left to the caller.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int readSize = 0;
        int writeTotal = 0;

        while ((readSize = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, readSize);
            writeTotal += readSize;
        }

        Logger.v(TAG, "writeTotal: " + writeTotal);
    }

    /**
     * succ tells completeOutput whether to commit or discard the entry; result also turns false
     * when completeOutput itself throws, so true means the data was both copied and committed.
     */
    public static boolean copyStreamToCache(InputStream inputStream, RequestOptions cache, String key, boolean closeInput) {
        if (inputStream == null || cache == null)
            return false;

        boolean succ = false;
        boolean result = false;

        OutputStream stream = null;

        try {
            stream = cache.newOutputStream(key);
            copyStream(inputStream, stream);

            succ = true;
            result = true;
        } catch (IOException e) {
            Logger.e(TAG, "copy stream to cache failed!", e);
            result = false;
            succ = false;

        } finally {
            try {
                // Runs even when newOutputStream threw and stream is still null; both cache
                // classes here return at once for a null stream.
                cache.completeOutput(stream, succ);
            } catch (IOException e) {
                Logger.e(TAG, "completeOutput failed!", e);
                result = false;
            }

            if (closeInput)
                StringUtils.closeQuietly(inputStream);
        }
        return result;
    }
}
