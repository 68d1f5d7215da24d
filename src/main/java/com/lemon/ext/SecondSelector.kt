/*
 * Returns a Pair's second element, which toMapObservable uses as the map value.
 */
package com.lemon.ext

import io.reactivex.functions.Function

internal object SecondSelector : Function<Pair<*, *>, Any?> {
    override fun apply(it: Pair<*, *>) = it.second
}
