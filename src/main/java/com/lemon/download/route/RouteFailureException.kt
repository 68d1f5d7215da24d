/*
 * A RouteException subtype that adds no fields beyond the route and message.
 */
package com.lemon.download.route

class RouteFailureException(route: RequestRoute, message: String?) : RouteException(route, message)
