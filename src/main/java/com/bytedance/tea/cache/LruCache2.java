/*
 * Bounded map that evicts its least recently accessed entry once it holds more than maxSize
 * entries, using LinkedHashMap's access ordering and its after-insert eviction hook.
 */
package com.bytedance.tea.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 3805937866184666407L;
    final int maxSize;

    public LruCache2(int maxSize, int initialCapacity) {
        this(maxSize, initialCapacity, false);
    }

    public LruCache2(int maxSize, int initialCapacity, boolean synchronized_) {
        super(initialCapacity, 0.75F, true);
        this.maxSize = maxSize;
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Example with maxSize 2: put a, put b, get a, put c leaves a and c, because b was the
        // least recently touched.
        return size() > maxSize;
    }

}
