/*
 * Bundles a download's source URL, target path and the listener receiving its events.
 */
package com.lemon.download.route

internal data class DownloadInfo(val url:String,val savePath:String,val listener:DownloadListener)
