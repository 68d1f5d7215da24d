/*
 * Turns route paths or URIs into RouteRequest objects and launches them as implicit activity
 * intents. A request's group picks the intent action through RouteTable, and its child segment and
 * bundle travel as intent extras. navigate validates the request with RouteChecker and reports
 * failure alone. Otherwise it reports start, then success and complete when an activity was
 * launched. It always returns null. One shared instance is reached through the companion's router
 * property.
 */
package com.draletro.beauty.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.sdk.utils.Logger

class Navigator private constructor(){
    /**
     * The holder object creates the single instance lazily, on first access to router.
     */
    private object InstanceHolder {
        val router = Navigator()
    }

    companion object {
        const val tag = "URouter"

        val router: Navigator
            get() = InstanceHolder.router
    }

    fun createRequest(
        path: String, child: String?,
        bundle: Bundle? = null
    ): RouteRequest? {
        var group = child
        // A non-empty child argument becomes the group; otherwise the path's first segment does.
        // For example, path "main/home" with a null child gives group "main" and child "home".
        if (TextUtils.isEmpty(child)) {
            group = extractGroup(path)
        }
        var postInfo: RouteRequest? = null
        // An empty path stores child as an empty string rather than null, so startActivity still
        // adds the child extra.
        if (TextUtils.isEmpty(path)) {
            Logger.i(tag, "path is empty")
            postInfo = RouteRequest(path, group, bundle = bundle, child = "")
        } else {
            postInfo = RouteRequest(path, group, bundle = bundle, child = extractChild(path))
        }
        return postInfo
    }

    fun createRequest(uri: Uri): RouteRequest? {
        var bundle: Bundle? = null
        val queryNames = uri.queryParameterNames
        if (queryNames != null) {
            bundle = Bundle()
            for (key in queryNames) {
                bundle.putString(key, uri.getQueryParameter(key))
            }
        }
        var postInfo: RouteRequest? = null
        // For host "main" and path "/home", the host supplies group "main" and the path supplies
        // child "home". Each query parameter is copied into the bundle as a string.
        if (TextUtils.isEmpty(uri.path)) {
            Logger.i(tag, "uri.path is empty, will use group main")
            val host = uri.host ?: ""
            postInfo = createRequest("", extractGroup(host), bundle)
        } else {
            val path = uri.path!!
            val host = uri.host ?: ""
            postInfo = createRequest(path, extractGroup(host), bundle)
        }
        return postInfo
    }

    fun navigate(
        postInfo: RouteRequest?,
        listener: RouteListener? = null,
        context: Context? = null,
        requestCode: Int? = -1
    ): Any? {
        try {
            RouteChecker.check(postInfo)
        } catch (e: RouteError) {
            Logger.i(tag, "There is no Router matched!!!" + e.reason)
            listener?.onFailure(postInfo)
            return null
        }
        listener?.onStart(postInfo!!)
        val realContext = context ?: AppCore.getInstance().context
        val type = postInfo!!.type
        if (type == RouteType.ACTIVITY) {
            startActivity(realContext, postInfo, requestCode, listener)
        }

        return null
    }

    private fun startActivity(context: Context, postInfo: RouteRequest, requestCode: Int?, listener: RouteListener?) {
        val action = RouteTable.resolveActivity(postInfo.group)
        Logger.i(tag, "intent add action $action")
        val intent = Intent(action)

        if (postInfo.bundle != null) {
            Logger.i(tag, "intent add extras bundle")
            intent.putExtras(postInfo.bundle!!)
        }

        if (postInfo.child != null) {
            Logger.i(tag, "intent add extra child,value is " + postInfo.child)
            intent.putExtra("key_route_child", postInfo.child)
        }

        // Starting an activity from a non-Activity context, such as the application context
        // fallback, needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        ActivityCompat.startActivity(context, intent, null)
        listener?.onSuccess(postInfo)
        listener?.onComplete(postInfo)
    }

    private fun extractGroup(path: String): String? {
        var group: String? = null
        val split = path.split("/")
        group = split[0]
        // A path starting with "/" yields an empty first segment, so the group becomes null.
        if (TextUtils.isEmpty(group)) {
            Logger.i(tag, "extract the default group failed!!!!!!")
            group = null
        } else {
            Logger.i(tag, "extract the group $group")
        }
        return group
    }

    private fun extractChild(path: String): String? {
        val lastIndex = path.lastIndexOf("/");
        // With no "/", lastIndex is -1 and the whole string is kept; a trailing "/" leaves
        // nothing, which gives null.
        var child: String? = path.substring(lastIndex + 1)
        if (TextUtils.isEmpty(child)) {
            Logger.i(tag, "extract the default child failed! There's nothing behind last '/'!");
            child = null
        } else {
            Logger.i(tag, "extract the child $child");
        }
        return child
    }
}
