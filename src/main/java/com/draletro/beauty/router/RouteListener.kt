/*
 * Callbacks for routing progress; only onFailure may receive a null request.
 */
package com.draletro.beauty.router

interface RouteListener {
    fun onStart(postInfo: RouteRequest)
    fun onFailure(postInfo: RouteRequest?)
    fun onSuccess(postInfo: RouteRequest)
    fun onComplete(postInfo: RouteRequest)
}
