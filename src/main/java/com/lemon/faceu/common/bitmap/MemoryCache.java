package com.lemon.faceu.common.bitmap;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.lemon.faceu.sdk.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Memory cache, based on {@code android.support.v4.util.LruCache} and
 * {@code WeakReference}.
 * <p/>
 * At first, use {@code LruCache} to cache the
 * object when it is added to cache.
 * When entry is removed from {@code lruCache}, the entry is kept by
 * the {@code weakCache}. The {@code sizeMap} keeps the size
 * of each object cached by {@code lruCache}.
 */
public class MemoryCache<T> {
    /**
     * At 4 bytes per pixel this holds about four million pixels, for example four 1024x1024
     * bitmaps.
     */
    public static final int MAX_SIZE = 16 * 1024 * 1024; // 16M bytes

    final Map<String, WeakReference<T>> weakCache =
            new LinkedHashMap<String, WeakReference<T>>();
    /**
     * Keyed by SoftReference identity, so each put maps to its own size. A reference missing from
     * this map counts as LruCache's default size of 1.
     */
    final Map<SoftReference<T>, Integer> sizeMap =
            new HashMap<SoftReference<T>, Integer>();
    final LruCache<String, SoftReference<T>> lruCache =
            new LruCache<String, SoftReference<T>>(MAX_SIZE) {
                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            SoftReference<T> oldValue, SoftReference<T> newValue) {
                    moveEntryToWeak(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, SoftReference<T> value) {
                    return sizeOfEntry(key, value);
                }

                // Runs on eviction, replacement and evictAll. Only a still-live value moves to
                // weakCache, and it stays there until it is collected or read again.
                protected void moveEntryToWeak(boolean evicted, String key,
                                               SoftReference<T> oldValue, SoftReference<T> newValue) {
                    if (oldValue != null && oldValue.get() != null) {
                        weakCache.put(key, new WeakReference<T>(oldValue.get()));
                        sizeMap.remove(oldValue);
                    }
                }

                protected int sizeOfEntry(String key, SoftReference<T> value) {
                    int sizeOfSuper = super.sizeOf(key, value);
                    return sizeMap.containsKey(value) ? sizeMap.get(value).intValue() : sizeOfSuper;
                }
            };

    /**
     * Get value of specified key. If upper layer cache loose the item,
     * then this {@code MemoryCache} will attempt find the object in lower
     * layer cache. As the objects in this cache are controlled by
     * garbage collector, double check is a safe way to get the value.
     *
     * @param key specified key.
     * @return the cached object or {@code null}
     */
    public synchronized T get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        SoftReference<T> ref = lruCache.get(key);
        if (ref != null && ref.get() != null) {
            return ref.get();
        }

        WeakReference<T> weakRef = weakCache.get(key);
        if (weakRef != null) {
            if (weakRef.get() != null) {
                // The new SoftReference is not in sizeMap, so the promoted value counts as size 1.
                lruCache.put(key, new SoftReference<T>(weakRef.get()));
                weakCache.remove(key);
                return weakRef.get();
            } else {
                weakCache.remove(key);
            }
        }
        return null;
    }

    public synchronized void put(String key, T value) {
        if (value != null) {
            SoftReference<T> ref = new SoftReference<T>(value);
            int rough = 1;
            if (value instanceof Bitmap) {
                // A 100x50 bitmap counts as 20000 whatever its pixel config. Non-bitmaps count as
                // 1.
                rough = 4 * ((Bitmap) value).getWidth() * ((Bitmap) value).getHeight();
            }
            sizeMap.put(ref, rough);
            lruCache.put(key, ref);
        }
    }

    /**
     * Each live value passes through entryRemoved into weakCache, so get can still return it until
     * it is collected.
     */
    public synchronized void clearAll() {
        this.lruCache.evictAll();
    }
}
