/*
 * Base unchecked exception for routing failures, keeping its message in a mutable reason.
 */
package com.draletro.beauty.router

abstract class RouteError constructor(reason: String) : RuntimeException(reason){

    var reason: String

    init {
        this.reason = reason
    }
}
