/*
 * Attaches per-call state to an OkHttp Call through delegated extension properties, and passes
 * download events to the listeners queued on that call. Progress values pass through unchanged.
 * Any exception is first turned into a RouteException carrying the route built from the call's URL
 * and its current address and proxy strings, and that one error object goes to every listener.
 * Address and proxy must therefore be set before errors are reported for them to appear in the
 * route.
 */
package com.lemon.download.route

import com.lemon.lazy.delegateOf
import com.lemon.permission.runTask
import okhttp3.Call
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Each property hands back its default until a value is set for that call, so an unset start time
 * reads as zero.
 */
private val startTimeProp      = delegateOf(fun Call.(): Long = 0L)
private val downloadInfoListProp =
    delegateOf(fun Call.(): ConcurrentLinkedQueue<DownloadInfo> = ConcurrentLinkedQueue())
private val addressInfoProp    = delegateOf(fun Call.(): String = "")
private val proxyInfoProp      = delegateOf(fun Call.(): String = "")

var Call.startTime: Long                                       by startTimeProp
/**
 * Read-only, but the queue itself is shared and mutable; concurrent listeners can be added while
 * notifications iterate it.
 */
internal val Call.downloadInfoList: ConcurrentLinkedQueue<DownloadInfo> by downloadInfoListProp
/**
 * An unset address or proxy leaves an empty string in any route built from this call.
 */
var Call.addressInfo: String                                   by addressInfoProp
var Call.proxyInfo: String                                     by proxyInfoProp

// ── Synchronized Extension ───────────────────────────────────────────────────

inline fun <T : Any, R> T.synchronized(block: () -> R): R =
    kotlin.synchronized(this) { block() }   // qualified so the stdlib function is called, not this one

// ── CallInfo Functions ────────────────────────────────────────────────────────

fun Call.notifyProgress(current: Long, total: Long) {
    // Each listener is dispatched through runTask, so one listener failing does not stop the
    // others from being notified.
    for (info in downloadInfoList) {
        runTask {
            info.listener.onProgress(current, total)
        }
    }
}

fun Call.notifyError(e: Exception) {
    // Computed once, so the wrapped error and every listener see the same route.
    val route = getRoute()
    // Every error reaching listeners is a RouteException carrying this call's route; a null
    // message becomes an empty string.
    val error: RouteException = when (e) {
        is RouteException -> e
        is IOException    -> IoRouteException(route, e.message ?: "", e)
        else              -> WrappedException(route, e.message ?: "", e)
    }
    for (info in downloadInfoList) {
        runTask {
            info.listener.onError(error)
        }
    }
}

/**
 * The full URL of the call's request, as text; it is the first part of every route.
 */
fun Call.getUrl(): String = request().url().toString()

/**
 * The route is built from the current address and proxy values, so it reflects whatever was set
 * before the error.
 */
fun Call.getRoute(): RequestRoute = RequestRoute(getUrl(), addressInfo, proxyInfo)
