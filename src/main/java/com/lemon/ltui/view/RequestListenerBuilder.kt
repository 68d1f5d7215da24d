/*
 * Implements Glide's RequestListener with two optional lambdas, each run with the builder as
 * receiver. withListener creates one, lets the caller set the blocks, and registers it on the
 * request. Setting a block again replaces the previous one.
 */
package com.lemon.ltui.view

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class RequestListenerBuilder<T> : RequestListener<T> {
    private var loadFailedBlock: (RequestListenerBuilder<T>.(
            e: GlideException?,
            model: Any?,
            target: Target<T>?,
            isFirstResource: Boolean
    ) -> Boolean)? = null

    private var resourceReadyBlock: (RequestListenerBuilder<T>.(
            resource: T,
            model: Any?,
            target: Target<T>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
    ) -> Boolean)? = null

    /**
     * Without a block, returns false so Glide lets the target handle the failure; a block
     * returning true tells Glide the failure was handled and the target is not told.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
        return loadFailedBlock?.invoke(this, e, model, target, isFirstResource) ?: false
    }

    /**
     * Same rule as onLoadFailed: false, also when no block is set, lets Glide pass the resource on
     * to the target.
     */
    override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return resourceReadyBlock?.invoke(this, resource, model, target, dataSource, isFirstResource) ?: false
    }

    fun setLoadFailedBlock(
            block: (
                    RequestListenerBuilder<T>.(
                    e: GlideException?,
                    model: Any?,
                    target: Target<T>?,
                    isFirstResource: Boolean
            ) -> Boolean
            )
    ) {
        loadFailedBlock = block
    }

    fun setResourceReadyBlock(
            block: (
                    RequestListenerBuilder<T>.(
                    resource: T,
                    model: Any?,
                    target: Target<T>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
            ) -> Boolean
            )
    ) {
        this.resourceReadyBlock = block
    }
}
