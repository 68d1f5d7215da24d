/*
 * Shared download manager writing into the default download cache dir, plus a helper that builds a
 * CallbackListener from a lambda and starts a download with it.
 */
package com.lemon.download.route

import com.lemon.permission.DownloadCacheDirs

val defaultDownloadManager = DownloadManager(
    DownloadCacheDirs.defaultDownloadCacheDir.absolutePath
).apply {
    // Timeouts are in milliseconds: 20 * 1000L is 20,000 ms.
    connnectTimeout = 20 * 1000L
    readTimeout    = 60 * 1000L
    maxRetries     = 3
    userAgent      = "$userAgent@DefaultDownloadManager"
}

/**
 * Convenient download entry point.
 *
 * The callbacks are configured inside [block].
 */
fun download(
    url: String,
    savePath: String,
    force: Boolean = false,
    downloadManager: DownloadManager = defaultDownloadManager,
    block: CallbackListener.() -> Unit
) {
    val listener = CallbackListener().apply(block)
    downloadManager.download(url, savePath, force, listener)
}
