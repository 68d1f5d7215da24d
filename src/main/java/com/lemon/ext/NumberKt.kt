package com.lemon.ext

import com.lemon.app.permission.ScreenHelper

/**
 * The whole number is handed back in the receiver's own type, for example 2.6f.roundToInt() is 3f.
 */
fun <T : Number> T.roundToInt(): T = ScreenHelper.roundToInt(toFloat()).sameTypeAs(this)

fun <T : Number> T.truncateToInt(): T = ScreenHelper.truncateToInt(toFloat()).sameTypeAs(this)

@Suppress("UNCHECKED_CAST")
private fun <T : Number> Int.sameTypeAs(value: T): T = when (value) {
    is Float -> toFloat()
    is Double -> toDouble()
    is Long -> toLong()
    is Short -> toShort()
    is Byte -> toByte()
    else -> this
} as T
