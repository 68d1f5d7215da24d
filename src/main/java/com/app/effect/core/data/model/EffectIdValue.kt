/*
 * Unchecked exception whose only payload is an effect id.
 */
package com.app.effect.core.data.model

class EffectIdValue(val effectId: Long) : EffectException()
