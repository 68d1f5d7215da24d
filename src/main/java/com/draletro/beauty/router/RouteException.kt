/*
 * Concrete routing error that also stores its message as a mutable description.
 */
package com.draletro.beauty.router

class RouteException(description: String) : RouteError(description) {

    var description: String

    init {
        this.description = description
    }
}
