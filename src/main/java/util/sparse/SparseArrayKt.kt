/*
 * Index-based forEach for the three Android sparse array types. Pairs are visited in ascending key
 * order, and iteration fails fast if the size changes partway through.
 */
package util.sparse

import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import java.util.ConcurrentModificationException

fun <E> SparseArray<E>.forEach(action: (key: Int, value: E) -> Unit) {
    val size = size()
    for (index in 0 until size) {
        // The size is checked before each visit, so an insert or removal made by action throws on
        // the next step. A change made during the last call, or an in-place value replacement,
        // never throws.
        if (size != size()) {
            throw ConcurrentModificationException()
        }
        action(keyAt(index), valueAt(index))
    }
}

fun SparseBooleanArray.forEach(action: (key: Int, value: Boolean) -> Unit) {
    val size = size()
    for (index in 0 until size) {
        if (size != size()) {
            throw ConcurrentModificationException()
        }
        action(keyAt(index), valueAt(index))
    }
}

fun SparseIntArray.forEach(action: (key: Int, value: Int) -> Unit) {
    val size = size()
    for (index in 0 until size) {
        if (size != size()) {
            throw ConcurrentModificationException()
        }
        action(keyAt(index), valueAt(index))
    }
}
