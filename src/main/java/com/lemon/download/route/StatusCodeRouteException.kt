/*
 * Route failure carrying a status code, with the message passed on unchanged.
 */
package com.lemon.download.route

class StatusCodeRouteException(route: RequestRoute, message: String?, val code: Int) : RouteException(route, message)
