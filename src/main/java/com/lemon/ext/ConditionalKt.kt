/*
 * whenTrue and whenTrueOrNull behave identically, and whenFalse is their inverse. Each runs its
 * block only when the condition matches and wraps the result, otherwise it returns null. orElse
 * runs its fallback only when handed null, for example orElse(whenTrue(n > 0) { 1 }) { 2 }.
 */
package com.lemon.ext

/**[whenTrue]和[whenTrueOrNull]的方法返回值[OptionalValue]可以携带方法的返回值，
 * 将[orElse]放在它们之后来接收它们携带的返回值
 */

fun <T> whenTrue(condition: Boolean, block: () -> T): OptionalValue<T>? = if (condition) OptionalValue(block()) else null

fun <T> whenTrueOrNull(condition: Boolean, block: () -> T): OptionalValue<T>? =
    if (condition) OptionalValue(block()) else null

fun <T> whenFalse(condition: Boolean, block: () -> T): OptionalValue<T>? = if (!condition) OptionalValue(block()) else null

fun <T> orElse(optional: OptionalValue<T>?, block: () -> T): T = if (optional == null) block() else optional.value
