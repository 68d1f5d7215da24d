/*
 * A property delegate whose values live in the shared cache, keyed first by the owner object and
 * then by the property. Because it holds no per-owner state, one instance can serve many classes.
 * Each value is computed lazily by valueFactory on the first read. A null is stored as nullMarker,
 * so a cached null is not recomputed.
 */
package com.lemon.lazy

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 基于 Map 实现的属性缓存
 * 此属性缓存可以使 delegate 被多个类共享
 */
class MapPropertyDelegate<T : Any, R>(private val valueFactory: (T) -> R) : ReadWriteProperty<T, R> {

    /**
     * A null result becomes nullMarker, because the per-property ConcurrentHashMap rejects null
     * values.
     */
    private fun computeValue(thisRef: T): Any = valueFactory(thisRef) ?: nullMarker

    private fun storeValue(thisRef: T, property: KProperty<*>, value: Any, ifAbsent: Boolean) {
        val propertyCacheMap = cache[thisRef] ?: ConcurrentHashMap()
        // If putIfAbsent reports an existing map for this owner, that map is used, so concurrent
        // stores end up in one map.
        val currentPropertyCache = cache.putIfAbsent(thisRef, propertyCacheMap) ?: propertyCacheMap
        if (ifAbsent) {
            currentPropertyCache.putIfAbsent(property, value)
        } else {
            currentPropertyCache[property] = value
        }
    }

    override fun getValue(thisRef: T, property: KProperty<*>): R = (cache[thisRef]?.get(property) ?: run {
        val newValue = computeValue(thisRef)
        // ifAbsent=true keeps a value that another thread stored first, but this call still
        // returns its own computed value.
        storeValue(thisRef, property, newValue, true)
        newValue
    }).let {
        if (it === nullMarker) {
            @Suppress("UNCHECKED_CAST")
            null as R
        } else it as R
    }

    /**
     * An explicit set always overwrites, and a null becomes nullMarker.
     */
    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        storeValue(thisRef, property, value ?: nullMarker, false)
    }

}
