/*
 * Route failure wrapping any exception, with its simple class name appended to the message.
 */
package com.lemon.download.route

class RouteExceptionWrapper(route: RequestRoute, message: String?, val exception: Exception) : RouteException(
    route, buildMessage(message, exception)) {
}
