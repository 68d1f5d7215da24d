package com.draletro.beauty.gallery.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory cache of at most maxSize entries; the least recently used entry goes first and is
 * handed to the eviction listener, as is every entry that remove or clear drops. A value put
 * again under its key replaces the old one without notice.
 */
public class LruMemoryCache<K, V> {

    public interface EvictionListener {
        void onEntryRemoved(Object key, Object value);
    }

    final int maxSize;
    final EvictionListener listener;
    /**
     * true selects access order: get and put move an entry to the end, so iteration begins with
     * the least recently used entry.
     */
    final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);

    public LruMemoryCache(int maxSize, EvictionListener listener) {
        this.maxSize = maxSize;
        this.listener = listener;
    }

    public synchronized boolean contains(K key) {
        return map.containsKey(key);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    /**
     * Evicts at most one entry per put. For example, with maxSize 2: put a, put b, get a, then put
     * c evicts b. With maxSize 0, the entry just put is evicted at once.
     */
    public void put(K key, V value) {
        K evictedKey = null;
        V evicted = null;
        synchronized (this) {
            map.put(key, value);
            if (map.size() > maxSize) {
                Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
                Map.Entry<K, V> eldest = it.next();
                evictedKey = eldest.getKey();
                evicted = eldest.getValue();
                it.remove();
            }
        }
        // The listener runs outside the lock, so it may call back into the cache. A null value is
        // never reported.
        if (evicted != null) {
            notifyRemoved(evictedKey, evicted);
        }
    }

    public void remove(K key) {
        V old;
        synchronized (this) {
            old = map.remove(key);
        }
        if (old != null) {
            notifyRemoved(key, old);
        }
    }

    public void clear() {
        LinkedHashMap<K, V> copy;
        synchronized (this) {
            // The copy is taken under the lock; notices go out afterwards, least recently used
            // first.
            copy = new LinkedHashMap<>(map);
            map.clear();
        }
        for (Map.Entry<K, V> entry : copy.entrySet()) {
            notifyRemoved(entry.getKey(), entry.getValue());
        }
    }

    void notifyRemoved(K key, V value) {
        if (listener != null) {
            listener.onEntryRemoved(key, value);
        }
    }
}
