/*
 * Holds a value that can be set only once. Reading it before it is set, or setting it a second
 * time, throws IllegalStateException naming the property.
 */
package com.lemon.lazy

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotNullDelegate<T : Any> : ReadWriteProperty<Any?, T> {

    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: error("${property.name} is not initialized!")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        if (this.value != null) {
            error("${property.name} is already initialized!")
        }
        this.value = value
    }

}
