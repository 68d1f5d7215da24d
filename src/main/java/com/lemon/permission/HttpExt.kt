/*
 * Wraps OkHttp builders for DSL-style use. createClient and createRequest hand a new builder to
 * the block as its receiver and build whatever it configured, so an empty block gives defaults.
 * interceptNoCache runs inside an interceptor: it copies the current request with a force-network
 * cache control and proceeds, so the chain's IOException reaches the caller.
 */
package com.lemon.permission

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * <pre>
 *     desc  : okhttp 相关扩展
 * </pre>
 */
/**
 * 创建请求客户端, 使用DSL风格
 */
fun createClient(block: OkHttpClient.Builder.() -> Unit): OkHttpClient {
    // The builder is configured by block and then built into the client.
    return OkHttpClient.Builder().apply(block).build()
}

/**
 * 创建请求, 使用DSL风格
 */
fun createRequest(block: Request.Builder.() -> Unit): Request {
    return Request.Builder().apply(block).build()
}

/**
 * 添加拦截器, 不使用缓存数据
 */
@Throws(IOException::class)
fun Interceptor.Chain.interceptNoCache(): Response {
    // Rebuilds the outgoing request with the FORCE_NETWORK setting, then passes it on down the chain.
    val request = request().newBuilder()
            .cacheControl(CacheControl.FORCE_NETWORK).build()
    return proceed(request)
}
