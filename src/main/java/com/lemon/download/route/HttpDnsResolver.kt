/*
 * Supplies hostname lookup to OkHttp: lookup defers to LocalServerRoute.lookup, while init
 * prepares a DnsManager from resolvers built for a fixed list of server addresses.
 */
package com.lemon.download.route

import com.lemon.faceu.sdk.utils.Logger
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException

// ── HTTP DNS Resolver ─────────────────────────────────────────────────────────

class HttpDnsResolver : Dns {

    /**
     * Resolvers are handed to DnsManager in the same order as this array.
     */
    private val dnsServers = arrayOf("119.29.29.29", "8.8.8.8", "8.8.4.4")
    /**
     * Stays null if construction in init throws.
     */
    private var dnsManager: DnsManager? = null

    /**
     * A server whose createResolver returns null is skipped; if DnsManager construction throws,
     * the error is logged and dnsManager is left null.
     */
    init {
        val resolvers = ArrayList<IResolver>()
        for (server in dnsServers) {
            createResolver(server)?.let { resolvers.add(it) }
        }
        try {
            dnsManager = DnsManager(NetworkInfo.normal, resolvers.toTypedArray())
        } catch (e: Exception) {
            Logger.log("http_dns", "failed to create dns manager: %s", e)
        }
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        // The setting that points the app's servers at this machine (app.server).
        return LocalServerRoute.lookup(hostname)
    }

    @Suppress("unused")
    private fun queryDns(hostname: String): List<InetAddress> {
        try {
            val ips = dnsManager?.query(hostname)
            if (!ips.isNullOrEmpty()) {
                return ips.flatMapTo(ArrayList()) { InetAddress.getAllByName(it).toList() }
            }
        } catch (e: Exception) {
            Logger.log("http_dns", "failed to resolve host:$hostname: %s", e)
        }
        return Dns.SYSTEM.lookup(hostname)
    }
}
