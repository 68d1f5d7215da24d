/*
 * Validates a route request by throwing RouteException when it is null; otherwise it returns
 * without effect.
 */
package com.draletro.beauty.router

class RouteChecker {
    companion object {
        @JvmStatic
        fun check(postInfo: RouteRequest?) {
            if (postInfo == null) {
                throw RouteException("postInfo is null")
            }
        }
    }
}
