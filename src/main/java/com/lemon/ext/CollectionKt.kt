/*
 * Collection helpers. They build new lists with an element prepended, give null-safe list
 * conversions, fill Android sparse arrays from sequences, walk sparse arrays as key/value pairs,
 * wrap a list in an RxJava Observable, and offer a getOrPut that treats a stored null as missing.
 */
package com.lemon.ext

import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseBooleanArray
import io.reactivex.Observable

/**
 * The reified T is needed so that toTypedArray can create an Array of T. For example,
 * 1.prependToArray(arrayOf(2, 3)) gives [1, 2, 3].
 */
private inline fun <reified T> T.prependToArray(elements: Array<out T>): Array<out T> {
    val list: ArrayList<T> = ArrayList()
    list.add(this)
    list.addAll(elements)
    return list.toTypedArray()
}

/**
 * Always returns a new ArrayList with the receiver first, so the passed collection is left
 * unchanged.
 */
fun <T> T.prependToCollection(array: Collection<T>): Collection<T> {
    val result: ArrayList<T> = ArrayList()
    result.add(this)
    result.addAll(array)
    return result
}

fun <T> T.prependToList(array: List<T>): List<T> {
    val result: ArrayList<T> = ArrayList()
    result.add(this)
    result.addAll(array)
    return result
}

/** 为 null 时返回空 List */
fun <T> List<T>?.orEmpty(): List<T> = this ?: emptyList()

/** 返回可变List */
fun <T> List<T>?.toMutableListOrEmpty(): MutableList<T> = this?.toMutableList() ?: ArrayList()

/**
 * Each transform result supplies a key and a value. A later duplicate key overwrites the earlier
 * one, because put replaces. The same destination is returned for chaining.
 */
fun <T> Sequence<T>.putAllTo(destination: SparseBooleanArray, transform: (T) -> Pair<Int, Boolean>): SparseBooleanArray {
    for (element in this) {
        val pair = transform(element)
        destination.put(pair.first, pair.second)
    }
    return destination
}

fun <T, V> Sequence<T>.putAllTo(destination: LongSparseArray<V>, transform: (T) -> Pair<Long, V>): LongSparseArray<V> {
    for (element in this) {
        val pair = transform(element)
        destination.put(pair.first, pair.second)
    }
    return destination
}

fun <T, V> Sequence<T>.putAllTo(destination: SparseArray<V>, transform: (T) -> Pair<Int, V>): SparseArray<V> {
    for (element in this) {
        val pair = transform(element)
        destination.put(pair.first, pair.second)
    }
    return destination
}

// 返回的 Iterable 共用同一个迭代器，只能遍历一次
fun <V> SparseArray<V>.toIterable(): Iterable<Pair<Int, V>> {

    // The size is captured once, so entries added after this call are not visited. The index lives
    // outside the iterator class and is shared by every call to iterator().
    val size = size()
    var index = 0

    class SparseArrayIterator : Iterator<Pair<Int, V>> {

        override fun next(): Pair<Int, V> {
            // The post-increment reads the pair at the current index before advancing. With two
            // entries, next() yields keyAt(0)/valueAt(0), then keyAt(1)/valueAt(1), and then
            // hasNext() is false.
            val current = index++
            return keyAt(current) to valueAt(current)
        }

        override fun hasNext(): Boolean = index < size
    }

    val iteratorInstance = SparseArrayIterator()
    return object : Iterable<Pair<Int, V>> {
        override fun iterator(): Iterator<Pair<Int, V>> {
            return iteratorInstance
        }
    }
}

// 返回的 Iterable 共用同一个迭代器，只能遍历一次
fun <V> LongSparseArray<V>.toIterable(): Iterable<Pair<Long, V>> {

    val size = size()
    var index = 0

    class LongSparseArrayIterator : Iterator<Pair<Long, V>> {

        override fun next(): Pair<Long, V> {
            val current = index++
            return keyAt(current) to valueAt(current)
        }

        override fun hasNext(): Boolean = index < size
    }

    val iteratorInstance = LongSparseArrayIterator()
    return object : Iterable<Pair<Long, V>> {
        override fun iterator(): Iterator<Pair<Long, V>> {
            return iteratorInstance
        }
    }
}

/**
 * The sequence is built on the shared iterator, so it can be consumed only once. A second pass
 * yields nothing.
 */
fun <T> LongSparseArray<T>.asSequence(): Sequence<Pair<Long, T>> = toIterable().asSequence()

fun <T> SparseArray<T>.asSequence(): Sequence<Pair<Int, T>> = toIterable().asSequence()

/** 将元素逐个复制到新的 List 中 */
fun <T> List<T>.copyList(): List<T> {
    // A shallow copy: the new list holds the same element references.
    val listCopy = ArrayList<T>()
    for (element in this@copyList) {
        listCopy.add(element)
    }
    return listCopy
}

/** List 转成 [Observable]
 * @return 返回 [Observable]
 */
fun <T> List<T>.toObservable(): Observable<T> = Observable.fromIterable(this)

/**
 * 参考[MutableMap.getOrPut]的逻辑, 当不存在key时,将获取结果存储至Map
 */
fun <K, V> MutableMap<K, V>.getOrPut(key: K, blockValue: () -> V): V {
    var result: V? = get(key)
    // A key that maps to null is handled like a missing key, so blockValue runs again and its
    // result overwrites the null.
    if (result == null) {
        result = blockValue()
        this[key] = result
    }
    // If blockValue itself returns null, that null is stored, and then !! throws a
    // NullPointerException.
    return result!!
}
