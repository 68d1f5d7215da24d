/*
 * An Action that does nothing, used as the completion handler in subscribeIgnoringErrors.
 */
package com.lemon.ext

import io.reactivex.functions.Action

internal object NoopAction : Action {
    override fun run() {}
}
