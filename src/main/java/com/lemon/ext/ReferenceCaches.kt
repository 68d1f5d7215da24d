/*
 * Gives each object one cached WeakReference or SoftReference. The reference is created on first
 * access through a MapPropertyDelegate and stored in the shared cache under the receiver and the
 * property, so repeated reads return the same reference instance.
 */
package com.lemon.ext

import com.lemon.lazy.delegateOf
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

// 按对象缓存的弱引用和软引用

/**
 * 对 receiver 持有弱引用
 * @see [WeakReference]
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> T.weakRef: WeakReference<T>
    get() = weakRefs.getValue(this, Any::weakRef) as WeakReference<T>

/**
 * The property reference passed to getValue serves as the per-object cache key.
 */
private val weakRefs = delegateOf<Any, WeakReference<Any>> { receiver -> WeakReference(receiver) }

/**
 * 对 receiver 持有软引用
 * @see [SoftReference]
 */
@Suppress("UNCHECKED_CAST")
val <T : Any> T.sofRef: SoftReference<T>
    get() = softRefs.getValue(this, Any::sofRef) as SoftReference<T>

private val softRefs = delegateOf<Any, SoftReference<Any>> { receiver -> SoftReference(receiver) }
