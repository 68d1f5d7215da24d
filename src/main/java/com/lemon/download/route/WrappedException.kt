/*
 * Route failure that keeps the original exception, with its message produced by buildMessage.
 */
package com.lemon.download.route

class WrappedException(route: RequestRoute, message: String?, val exception: Exception)
    : RouteException(route, buildMessage(message, exception))
