/*
 * Wraps a block's result, which may be null, so that a missing wrapper means the block never ran.
 */
package com.lemon.ext

class OptionalValue<T>(val value: T)
