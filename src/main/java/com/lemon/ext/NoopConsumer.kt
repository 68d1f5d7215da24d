/*
 * Discards every item, used as the onNext handler in subscribeIgnoringErrors.
 */
package com.lemon.ext

import io.reactivex.functions.Consumer

internal object NoopConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {}
}
