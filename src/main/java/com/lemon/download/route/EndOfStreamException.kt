/*
 * Route failure raised when a stream ends before bytesExpected bytes have arrived.
 */
package com.lemon.download.route

class EndOfStreamException(
    route: RequestRoute,
    val bytesRead: Long,
    val bytesExpected: Long
) : RouteException(route, "unexpected end of stream($bytesRead,$bytesExpected)")
