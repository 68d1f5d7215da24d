package com.garnobex.lib.sdk.update.core

/**
 * Raised by a download request for an effect id that the effect list does not hold.
 */
class NoSuchEffectException(val effectId: Long) : Exception("no effect info for effect id $effectId")
