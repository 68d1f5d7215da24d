/*
 * Route failure that also carries the numeric response code.
 */
package com.lemon.download.route

class ResponseCodeException(
    route: RequestRoute,
    message: String?,
    val code: Int
) : RouteException(route, message)
