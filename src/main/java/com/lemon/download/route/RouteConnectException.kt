/*
 * A RouteException subtype that adds nothing beyond the route and message.
 */
package com.lemon.download.route

class RouteConnectException(route: RequestRoute, message: String?) : RouteException(route, message)
