/*
 * Downloads and unzips one effect known to the info manager and writes its progress into effect
 * storage as numeric download statuses. Status 1 is saved on subscribe, 2 on error, and 3 on
 * success, both before and after the effect's parameters are loaded from the unzip path. Status 0
 * is saved when the stream ends with neither an error nor an item. A local flag shared by the
 * callbacks keeps that reset from overwriting a success or an error.
 */
package com.garnobex.lib.sdk.update.core.download

import com.garnobex.lib.sdk.update.core.NoSuchEffectException
import com.app.effect.core.data.model.saveTo
import com.garnobex.update.EffectInfoManager
import com.garnobex.update.EffectParamsLoader
import com.lemon.download.route.DownloadManager
import com.lemon.ext.retryWithNetworkCheck
import com.lemon.faceu.common.config.StoragePaths
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.faceu.sdk.utils.Logger
import io.reactivex.Observable

class EffectDownloader2(val infoManager: EffectInfoManager) {

    private val tag = "EffectDownloader"
    private val cacheDir = StoragePaths.CACHE_DIR
    private val downloadTimeout = 20 * 1000L
    private val downloader = DownloadManager(cacheDir).apply {
        connnectTimeout = 10 * 1000L
        readTimeout = 20 * 1000L
    }
    private val effectStorage = infoManager.effectStructStorage

    /**
     * Returns an error stream with NoSuchEffectException when the id has no info. Otherwise it
     * returns a cold stream, so nothing downloads and no status is written until someone
     * subscribes.
     */
    fun downloadEffect(effectId: Long, wifiOnly: Boolean = false, notifyStatus: Boolean = true): Observable<EffectZipInfo> {
        val info = infoManager.getEffect(effectId)
        info?.run {
            Logger.i(tag, "download effect id:$effectId, url:${infoManager.prefix + zipUrl}")
            // Set by the error and success callbacks so that doFinally, which runs on completion,
            // error or disposal, writes status 0 only when neither callback fired.
            var complete = false
            return downloadAndUnzip(downloader, infoManager.prefix, this)
                .retryWhen { it.retryWithNetworkCheck(wifiOnly, downloadTimeout) }
                .doOnSubscribe { if (notifyStatus) updateStatus(effectId, 1) }
                .doOnError {
                    Logger.i(tag, "failed to download effect($effectId) with error msg:${it.message}")
                    if (notifyStatus) updateStatus(effectId, 2)
                    complete = true
                }
                .doFinally { if (!complete && notifyStatus) updateStatus(effectId, 0) }
                .doOnNext {
                    // Every effect status is written with status 3 regardless of notifyStatus.
                    updateStatus(effectId, 3, it.unzipFilePath)
                    EffectParamsLoader.loadEffect(effectStorage, effectId, it.unzipFilePath)
                    updateStatus(effectId, 3, it.unzipFilePath)
                    complete = true
                }
        }
        return Observable.error(NoSuchEffectException(effectId))
    }

    /**
     * Each call saves a fresh partial FilterEffect. The unzip path is empty unless one is passed,
     * auto-update is always 0, and only status 3 stamps the download time.
     */
    private fun updateStatus(effectId: Long, status: Int, path: String = "") {
        Logger.i(tag, "effect id:$effectId, download status is: $status ")
        FilterEffect().apply {
            this.effectId = effectId
            setUnzipUrl(path)
            setAutoUpdate(0)
            setDownloadStatus(status)
            if (status == 3) {
                setDownloadTime(System.currentTimeMillis())
            }
        }.saveTo(effectStorage)
    }
}
