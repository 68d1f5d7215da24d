/*
 * Sealed base type that carries an effect id as a Long.
 */
package com.app.effect.core.data.model

sealed class EffectId(val effectId: Long)
