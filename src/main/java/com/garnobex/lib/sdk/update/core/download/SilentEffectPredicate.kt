/*
 * Passes only true values, so a Boolean stream filtered with it emits just its true events.
 */
package com.garnobex.lib.sdk.update.core.download

import io.reactivex.functions.Predicate

object SilentEffectPredicate : Predicate<Boolean> {
    override fun test(t: Boolean) = t
}
