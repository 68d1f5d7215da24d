/*
 * Absolute value for each number type. Int.MIN_VALUE.abs() stays negative, because negating it
 * overflows.
 */
package com.lemon.ext

import kotlin.math.absoluteValue

fun Int.abs(): Int = this.absoluteValue

fun Long.abs(): Long = this.absoluteValue

fun Float.abs(): Float = absoluteValue

fun Double.abs(): Double = absoluteValue
