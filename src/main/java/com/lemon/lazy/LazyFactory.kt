/*
 * Each call to notNull() creates a new NotNullDelegate, so every property keeps its own value.
 */
package com.lemon.lazy

import kotlin.properties.ReadWriteProperty

class LazyFactory {

    companion object {

        fun <T : Any> notNull(): ReadWriteProperty<Any?, T> = NotNullDelegate()

    }

}
