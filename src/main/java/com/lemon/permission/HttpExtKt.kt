package com.lemon.permission

import e.ac
import e.ae
import e.d_2
import e.w
import e.z
import java.io.IOException

/**
 * <pre>
 *     desc  : okhttp 相关扩展
 * </pre>
 */
/**
 * 创建请求客户端, 使用DSL风格
 */
fun createClient(block: z.a_2.() -> Unit): z {
    // The builder is configured by block and then built into the client.
    return z.a_2().apply(block).aRV()
}

/**
 * 创建请求, 使用DSL风格
 */
fun createRequest(block: ac.a_2.() -> Unit): ac {
    return ac.a_2().apply(block).aSj()
}

/**
 * 添加拦截器, 不使用缓存数据
 */
@Throws(IOException::class)
fun w.a_2.interceptNoCache(): ae {
    // Rebuilds the outgoing request with the d_2.fxx setting, then passes it on down the chain.
    val request = aPX().aSe()
            .a(d_2.fxx).aSj()
    return d(request)
}
