/*
 * Mutable holder for one navigation request: path, group, child segment, extras bundle and route
 * type, which defaults to ACTIVITY. Its navigate method hands the request to the Router singleton,
 * which forwards it to Navigator and returns its result.
 */
package com.draletro.beauty.router

import android.content.Context
import android.net.Uri
import android.os.Bundle

class RouteRequest(var path: String, var group: String? = null,
                   var uri: Uri? = null, var bundle: Bundle? = null,
                   var child: String? = null, var silent: Boolean = false,
                   var type: RouteType? = RouteType.ACTIVITY) {

    fun navigate(
        listener: RouteListener? = null, context: Context? = null,
        requestCode: Int? = -1
    ): Any? {
        return Router.router.navigate(this, listener, context, requestCode)
    }
}
