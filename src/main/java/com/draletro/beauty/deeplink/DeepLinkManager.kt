package com.draletro.beauty.deeplink

import android.content.Context
import android.net.Uri
import com.draletro.beauty.router.RouteListener
import com.draletro.beauty.router.RouteRequest
import com.draletro.beauty.router.Router

/**
 * Deep links (ulike://HOST/PATH?QUERY) are routes: the parser turns the link into a route request
 * and the action opens it through the router.
 */
object DeepLinkManager {
    /**
     * One parser is shared by every caller.
     */
    val parser = DeepLinkParser()
}

class DeepLinkParser {
    /** Null when the link names no route. */
    fun parse(uri: Uri): DeepLinkAction? = Router.router.createRequest(uri)?.let { DeepLinkAction(it) }
}

class DeepLinkAction(val request: RouteRequest) {
    /** A null context opens the route from the application context. */
    fun execute(context: Context?, listener: RouteListener?, requestCode: Int?) {
        // navigate takes its arguments in a different order from execute: listener, then context,
        // then requestCode.
        request.navigate(listener, context, requestCode)
    }
}
