/*
 * Download callbacks with empty default bodies, so implementers override only the events they
 * need.
 */
package com.lemon.download.route

interface DownloadListener {

    //更新进度
    fun onProgress(downloaded: Long, total: Long){}

    //下载完成
    fun onComplete(downloaded: Long, total: Long){}

    //下载异常
    fun onError(e: RouteException){}
}
