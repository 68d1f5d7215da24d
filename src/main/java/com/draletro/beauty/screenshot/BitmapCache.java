/*
 * Loads a bitmap for a file path at a requested size, serving it from an in-memory cache of soft
 * references when possible and otherwise decoding the file and caching the result. load puts the
 * cache source before the file source, so the file decode is subscribed to only when the cache
 * yields nothing. Entries are keyed by path plus width and height, so the same file asked for at
 * another size is decoded and cached separately.
 */
package com.draletro.beauty.screenshot;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.lemon.faceu.common.io.BitmapUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;

public class BitmapCache {
    /**
     * The LruCache is built with this as its max size and its default sizeOf counts each entry as
     * 1, so it holds at most 20 keys regardless of bitmap bytes.
     */
    static final int CACHE_SIZE = 20;

    /**
     * Soft references let the collector reclaim bitmaps under memory pressure; a cleared reference
     * stays as an entry, and counts toward the 20, until the LRU evicts it.
     */
    private LruCache<String, SoftReference<Bitmap>> cache = new LruCache<>(CACHE_SIZE);

    public Observable<Bitmap> load(final String path, final int width, final int height) {
        // loadFromCache runs its lookup right here, when load is called, not on subscription;
        // concat then moves on to the deferred file decode only if the cache source completed
        // empty, and firstElement stops after the first bitmap, or completes empty if both sources
        // do.
        return Observable.concat(loadFromCache(path, width, height), loadFromFile(path, width, height))
                .firstElement()
                .toObservable();
    }

    public Observable<Bitmap> loadFromCache(String path, int width, int height) {
        SoftReference<Bitmap> softBitmap = cache.get(buildCacheKey(path, width, height));
        Bitmap bitmap = null;
        if (softBitmap != null && softBitmap.get() != null) {
            bitmap = softBitmap.get();
        }
        // A cleared reference or a recycled bitmap is treated as a miss, so the file path takes
        // over.
        if (bitmap == null || bitmap.isRecycled()) {
            return Observable.empty();
        } else {
            return Observable.just(bitmap)
                    .filter(new Predicate<Bitmap>() {
                        @Override
                        public boolean test(Bitmap bitmap) throws Exception {
                            return bitmap != null && !bitmap.isRecycled();
                        }
                    });
        }
    }

    public Observable<Bitmap> loadFromFile(final String path, final int width, final int height) {
        return Observable.defer(new Callable<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() throws Exception {
                // The larger of the two requested dimensions is passed as the single size bound,
                // e.g. width 1080 and height 1920 give 1920.
                Bitmap bitmap = BitmapUtil.decodeSampledBitmap(path, Math.max(height, width), false);
                if (bitmap == null || bitmap.isRecycled()) {
                    return Observable.empty();
                }
                return Observable.just(bitmap);
            }
        }).filter(new Predicate<Bitmap>() {
            @Override
            public boolean test(Bitmap bitmap) throws Exception {
                return bitmap != null && !bitmap.isRecycled();
            }
        }).doOnNext(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                // The entry is stored under the requested width and height, not the decoded
                // bitmap's size, so a later load with the same arguments hits it.
                cache.put(buildCacheKey(path, width, height), new SoftReference<>(bitmap));
            }
        });
    }

    private String buildCacheKey(String path, int width, int height) {
        // For example "/a.png", 1080 and 1920 give "/a.png,w=1080,h=1920".
        return path + ",w=" + width + ",h=" + height;
    }
}
