/*
 * Sealed base of route failures, carrying the route and reason as an IOException.
 */
package com.lemon.download.route

import java.io.IOException

sealed class RouteException(val route: RequestRoute, val reason: String?) :
    IOException(reason)
