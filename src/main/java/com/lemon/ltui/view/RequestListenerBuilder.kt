package com.lemon.ltui.view

import com.b.a.d.a_2
import com.b.a.d.b.p
import com.b.a.h.a.o
import com.b.a.h.f_2

/**
 * Both callbacks default to returning false when no block is set, which leaves the default
 * handling of the request in place.
 */
class RequestListenerBuilder<T> : f_2<T> {
    private var loadFailedBlock: (RequestListenerBuilder<T>.(
            e: p?,
            model: Any?,
            target: o<T>?,
            isFirstResource: Boolean
    ) -> Boolean)? = null

    private var resourceReadyBlock: (RequestListenerBuilder<T>.(
            resource: T,
            model: Any?,
            target: o<T>?,
            dataSource: a_2?,
            isFirstResource: Boolean
    ) -> Boolean)? = null

    /**
     * Called on load failure; the block's return value is passed straight back as the listener
     * result.
     */
    override fun a(e: p?, model: Any?, target: o<T>?, isFirstResource: Boolean): Boolean {
        return loadFailedBlock?.invoke(this, e, model, target, isFirstResource) ?: false
    }

    /**
     * Called when the resource is ready; returning true from the block reports the event as
     * handled.
     */
    override fun a(resource: T, model: Any?, target: o<T>?, dataSource: a_2?, isFirstResource: Boolean): Boolean {
        return resourceReadyBlock?.invoke(this, resource, model, target, dataSource, isFirstResource) ?: false
    }

    /**
     * Setting a block again replaces the previous one; only one failure block is kept.
     */
    fun setLoadFailedBlock(
            block: (
                    RequestListenerBuilder<T>.(
                    e: p?,
                    model: Any?,
                    target: o<T>?,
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
                    target: o<T>?,
                    dataSource: a_2?,
                    isFirstResource: Boolean
            ) -> Boolean
            )
    ) {
        this.resourceReadyBlock = block
    }
}
