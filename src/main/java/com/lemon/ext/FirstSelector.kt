/*
 * Returns a Pair's first element, which toMapObservable uses as the map key.
 */
package com.lemon.ext

import io.reactivex.functions.Function

internal object FirstSelector : Function<Pair<*, *>, Any?> {
    override fun apply(it: Pair<*, *>) = it.first
}
