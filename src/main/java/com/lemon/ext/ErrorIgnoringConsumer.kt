/*
 * Swallows every Throwable it receives, so a subscriber can drop errors silently.
 */
package com.lemon.ext

import io.reactivex.functions.Consumer

internal object ErrorIgnoringConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.ignore()
    }

    fun Throwable.ignore() {}
}
