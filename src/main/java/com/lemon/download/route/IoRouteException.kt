/*
 * Route failure caused by an IOException, whose class name is appended to the message.
 */
package com.lemon.download.route

import java.io.IOException

class IoRouteException(route: RequestRoute, message: String?, val ioException: IOException) : RouteException(route, buildMessage(message, ioException))
