package com.lemon.ext

import com.lemon.app.permission.ScreenHelper

/**
 * The cast can fail for a type the helper does not return, for example Long.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Number> T.roundToInt(): T = ScreenHelper.roundToInt(toFloat()) as T

@Suppress("UNCHECKED_CAST")
fun <T : Number> T.truncateToInt(): T = ScreenHelper.truncateToInt(toFloat()) as T
