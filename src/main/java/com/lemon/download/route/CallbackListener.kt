/*
 * Adapts DownloadListener callbacks to optional lambdas: each setter replaces the stored block,
 * and each callback runs its block if one is set, otherwise nothing.
 */
package com.lemon.download.route

class CallbackListener : DownloadListener {

    private var completeBlock: (() -> Unit)? = null

    private var progressBlock: ((Long, Long) -> Unit)? = null

    private var errorBlock: ((RouteException) -> Unit)? = null

    override fun onProgress(downloaded: Long, total: Long) {
        progressBlock?.invoke(downloaded,total)
    }

    override fun onError(e: RouteException) {
        errorBlock?.invoke(e)
    }

    /**
     * The counts are dropped, since the completion block takes no arguments.
     */
    override fun onComplete(downloaded: Long, total: Long) {
        completeBlock?.invoke()
    }

    fun setOnComplete(block: () -> Unit) {
        completeBlock = block
    }

    /**
     * A handler taking any Exception can receive every RouteException passed to onError.
     */
    fun setOnError(block: (e: Exception) -> Unit) {
        errorBlock = block
    }

    fun setOnProgress(block: (downloaded: Long, total: Long) -> Unit) {
        progressBlock = block
    }
}
