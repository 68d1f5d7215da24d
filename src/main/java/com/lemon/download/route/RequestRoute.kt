/*
 * Describes one request attempt: the url plus route and proxy details, which toString joins with
 * semicolons.
 */
package com.lemon.download.route

data class RequestRoute(
    val url: String,
    val routeInfo: String,
    val proxyInfo: String
) {
    override fun toString(): String {
        return "url:$url;route info:$routeInfo;proxy info:$proxyInfo"
    }
}
