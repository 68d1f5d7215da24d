/*
 * Builds a DNS resolver for the server named by dnsHost, resolving that name with InetAddress
 * first. Any failure during creation gives a null result instead of an exception.
 */
package com.lemon.download.route

import com.lemon.permission.runTask
import com.qiniu.android.dns.local.Resolver
import java.net.InetAddress

// ── Resolver Factory ──────────────────────────────────────────────────────────

/**
 * Creates a [Resolver] backed by the given DNS server address,
 * or returns null when none was created.
 */
fun createResolver(dnsHost: String): Resolver? {
    var result: Resolver? = null
    // An exception inside runTask leaves result null, which callers treat as no resolver.
    runTask {
        result = Resolver(InetAddress.getByName(dnsHost))
    }
    return result
}
