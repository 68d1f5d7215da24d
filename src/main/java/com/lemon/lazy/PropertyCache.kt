/*
 * Shared state for MapPropertyDelegate. The cache maps each owner object to its per-property
 * values, and nullMarker stands in for stored nulls.
 */
package com.lemon.lazy

import com.lemon.app.collection.CacheMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

/**
 * 用于 Map 实现的属性缓存
 * null 值使用 [nullMarker] 表示
 */
internal val cache = CacheMap<Any, ConcurrentHashMap<KProperty<*>, Any>>()

/**
 * A unique object that getValue compares by identity.
 */
internal val nullMarker = Any()

internal fun <T : Any, R> delegateOf(valueFactory: (T) -> R): MapPropertyDelegate<T, R> =
    MapPropertyDelegate(valueFactory)
