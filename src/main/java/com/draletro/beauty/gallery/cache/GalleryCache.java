/*
 * Caches gallery bitmaps by file path in two tiers: an LRU memory cache of soft-referenced
 * bitmaps, and a disk cache keyed by the path's hash code. putBitmap stores a bitmap and at once
 * hands it to the listener registered for that path. getBitmap reads memory only and prunes
 * entries whose bitmap is gone. Entries evicted from the LRU have their reference cleared later on
 * the main thread. After release both caches are null, so every method becomes a no-op or returns
 * null.
 */
package com.draletro.beauty.gallery.cache;

import android.graphics.Bitmap;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public final class GalleryCache {
    static final String TAG = "GalleryCache";

    static final int DEFAULT_CACHE_SIZE = 64;
    LruMemoryCache<String, GalleryCache.CacheEntry> memoryCache;
    GalleryDiskCache diskCache;

    /**
     * Holds one listener per path: setListener replaces any earlier listener for the same path,
     * and nothing here ever removes an entry.
     */
    ConcurrentHashMap<String, BitmapLoadListener> listeners = new ConcurrentHashMap<>();

    public interface BitmapLoadListener {
        void onBitmapLoaded(String path, Bitmap bmp);//加载完成的有效bitmap
    }

    public GalleryCache(int maxCached, String diskCachePath) {
        initCaches(maxCached, diskCachePath);
    }

    /**
     * Runs on the thread that called putBitmap; a path with no registered listener only logs an
     * error.
     */
    void notifyListener(String path, Bitmap bmp) {
        BitmapLoadListener listener = this.listeners.get(path);
        if (listener != null) {
            listener.onBitmapLoaded(path, bmp);
        } else {
            Logger.e(TAG, "no listener for path:" + path);
        }
    }

    public void setListener(String path, BitmapLoadListener listener) {
        this.listeners.put(path, listener);
    }

    private void initCaches(int maxCached, String diskCachePath){
        memoryCache = new LruMemoryCache<String, CacheEntry>(maxCached,
                new LruMemoryCache.EvictionListener() {
                    @Override
                    public void onEntryRemoved(Object key, Object value) {
                        // Release is posted to the main thread and leaves the bitmap to the GC, so
                        // a bitmap returned by getBitmap before eviction stays drawable. The entry
                        // may already be cleared by then.
                        recycleLater((String) key, (CacheEntry) value);
                    }

                    public void recycleLater(String path, final CacheEntry entry) {
                        ThreadHub.getThread().postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread; an entry whose soft reference is
                                // already empty needs nothing done, so both checks return early.
                                if (entry == null) {
                                    return;
                                }
                                if (entry.getBitmap() == null) {
                                    return;
                                }
                                entry.bitmapRef.clear();
                            }
                        });
                    }
                });

        diskCache = GalleryDiskCache.openCache(new File(diskCachePath));
    }

    public Bitmap getBitmap(String path) {
        CacheEntry entry;

        if (StringUtils.isEmpty(path)) {
            Logger.e(TAG, "null filepath");
            return null;
        }
        if (memoryCache == null) {
            return null;
        }

        // Each stale case removes the key so later lookups miss at once: a null entry, a bitmap
        // freed by the GC, or a bitmap recycled elsewhere. Only a live, unrecycled bitmap is
        // returned. The disk tier is not consulted here; callers use loadDiskBitmap for that.
        if (memoryCache.contains(path)) {
            entry = memoryCache.get(path);
            if (entry == null) {
                memoryCache.remove(path);
                return null;
            }

            Bitmap bmp = entry.getBitmap();
            if (bmp != null) {
                if (bmp.isRecycled()) {
                    memoryCache.remove(path);
                } else {
                    return bmp;
                }
            } else {
                memoryCache.remove(path);
            }
        }

        return null;
    }

    public void putBitmap(String path, Bitmap bitmap, int type) {
        if (memoryCache == null) {
            return;
        }

        // The type is stored with the bitmap, and the path's listener is notified on every put,
        // even when the path was cached before.
        CacheEntry entry = new CacheEntry(bitmap, type);
        memoryCache.put(path, entry);
        notifyListener(path, bitmap);
    }

    public Bitmap loadDiskBitmap(final String path) {
        if (diskCache == null) {
            return null;
        }

        // Disk entries are keyed by String.hashCode, so paths with equal hashes share a key; for
        // example "Aa" and "BB" both hash to 2112.
        int key = path.hashCode();
        Bitmap result = diskCache.getBitmap(key);

        return result;
    }

    public void putDiskBitmap(final String path, final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (diskCache == null) {
            return;
        }

        int key = path.hashCode();
        diskCache.putBitmap(key, bitmap);
    }

    /**
     * Delegates flushing to the disk cache; this does nothing after release.
     */
    public void syncDisk() {
        if (diskCache != null) {
            diskCache.sync();
        }
    }

    /**
     * Nulling both fields makes later gets return null and puts do nothing; this instance has no
     * way to reopen its caches.
     */
    public void release() {
        if (memoryCache != null) {
            memoryCache.clear();
            memoryCache = null;
        }

        if (diskCache != null) {
            diskCache.quit();
            diskCache = null;
        }
    }

    /**
     * The bitmap is held through a SoftReference, so the GC may free it under memory pressure
     * while the entry is still in the LRU; getBitmap then sees null and drops the key.
     */
    class CacheEntry {
        SoftReference<Bitmap> bitmapRef;
        int type;

        public CacheEntry(Bitmap bitmap, int type) {
            bitmapRef = new SoftReference<>(bitmap);
            this.type = type;
        }

        public Bitmap getBitmap() {
            return bitmapRef.get();
        }

        public int getType() {
            return type;
        }
    }
}
