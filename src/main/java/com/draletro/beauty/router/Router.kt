package com.draletro.beauty.router

import android.content.Context
import android.net.Uri

/**
 * Thin singleton front that forwards every call to the Navigator singleton.
 */
class Router private constructor() {
    private object InstanceHolder {
        /**
         * Created on first access of router, through class initialisation of the holder.
         */
        val router = Router()
    }

    companion object {
        val router: Router
            get() = InstanceHolder.router
    }

    /**
     * Navigator uses a non-empty second argument as the group, not the child; the child always
     * comes from path.
     */
    fun createRequest(
        path: String,
        child: String? = null
    ): RouteRequest? {
        return Navigator.router.createRequest(path, child)
    }

    fun createRequest(uri: Uri): RouteRequest? {
        return Navigator.router.createRequest(uri)
    }

    /**
     * Invoke the router
     *
     * @param listener    the callback for the status of invoking
     * @param postInfo    the request
     * @param context      the context
     * @param requestCode the request code
     * @return always null
     */
    fun navigate(
        postInfo: RouteRequest?,
        listener: RouteListener? = null,
        context: Context? = null,
        requestCode: Int? = -1
    ): Any? {
        return Navigator.router.navigate(postInfo, listener, context, requestCode)
    }
}
