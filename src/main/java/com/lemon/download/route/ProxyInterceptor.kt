/*
 * Records the socket address and proxy of the current connection onto the Call, then passes the
 * request through unchanged.
 */
package com.lemon.download.route

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * 记录连接的地址和代理信息
 */
object ProxyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (chain is RealInterceptorChain) {
            var chainTmp = chain.connection()

            var codeConnection = chainTmp?.route()
            var inetSocketAddress: InetSocketAddress? = codeConnection?.socketAddress()
            var proxy: Proxy? = codeConnection?.proxy()

            // Both values become empty strings when there is no connection or route.
            chain.call().addressInfo = inetSocketAddress?.toString() ?: ""
            chain.call().proxyInfo = proxy?.toString() ?: ""
        }

        return chain.proceed(chain.request())
    }
}
