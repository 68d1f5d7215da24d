package com.lemon.ext

import com.lemon.lazy.delegateOf
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

// 按对象缓存的弱引用和软引用

/**
 * 对 receiver 持有弱引用
 * @see [WeakReference]
 */
val <T : Any> T.weakRef: WeakReference<T> by delegateOf<T, WeakReference<T>> { receiver -> WeakReference(receiver) }

/**
 * 对 receiver 持有软引用
 * @see [SoftReference]
 */
val <T : Any> T.sofRef: SoftReference<T> by delegateOf<T, SoftReference<T>> { receiver -> SoftReference(receiver) }
