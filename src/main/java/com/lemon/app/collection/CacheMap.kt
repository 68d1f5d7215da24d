package com.lemon.app.collection

import java.util.Collections
import java.util.WeakHashMap

/**
 * A thread-safe map whose keys are held weakly: an entry goes away once nothing else holds its key,
 * so values cached per object do not keep the object alive.
 */
class CacheMap<K : Any, V : Any> {
    private val map: MutableMap<K, V> = Collections.synchronizedMap(WeakHashMap<K, V>())

    operator fun get(key: K): V? = map[key]

    /** Stores value unless key has one; returns the value that was there (null if none). */
    fun putIfAbsent(key: K, value: V): V? = synchronized(map) {
        val current = map[key]
        if (current == null) {
            map[key] = value
        }
        current
    }
}
