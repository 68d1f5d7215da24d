/*
 * Open unchecked base exception with no message, extended by EffectIdValue.
 */
package com.app.effect.core.data.model

open class EffectException : RuntimeException()
