/*
 * Downloads a batch of stored effects in the background and waits for each one until the
 * app-foreground subject emits true. Each effect then runs its own download-and-unzip chain, and
 * flatMap merges these so they can run at the same time. On success, the old unzip path is saved
 * as a dirty record, the new path is stored with auto-update set to 1, and the effect's parameters
 * are loaded. On failure, a failure count is stored, and a per-effect error is turned into an
 * empty stream so the other effects keep going.
 */
package com.garnobex.lib.sdk.update.core.download

import com.app.effect.core.data.model.saveTo
import com.garnobex.update.EffectParamsLoader
import com.lemon.download.route.DownloadManager
import com.lemon.ext.retryWithNetworkCheck
import com.lemon.ext.subscribeIgnoringErrors
import com.lemon.permission.AppLifecycleMonitor
import com.lemon.faceu.common.config.StoragePaths
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.EffectStorageV2
import io.reactivex.Observable
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.faceu.sdk.utils.Logger

class SilentEffectDownloader(
    private val prefix: String,
    private val effectStorage: EffectStorageBase
) {
    private val tag = "EffectSilentDownloader"
    private val cacheDir = StoragePaths.CACHE_DIR
    private val connectTimeout = 5 * 1000L
    private val downloadTimeout = 20 * 1000L
    private val maxRetries = 3

    /**
     * The wifi and mobile managers differ only in the extra true constructor argument. Both double
     * their default buffer size.
     */
    private val wifiDownloader = DownloadManager(cacheDir, true).apply {
        connnectTimeout = connectTimeout
        readTimeout = downloadTimeout
        this.maxRetries = this@SilentEffectDownloader.maxRetries
        bufferSize += bufferSize
    }

    private val mobileDownloader = DownloadManager(cacheDir).apply {
        connnectTimeout = connectTimeout
        readTimeout = downloadTimeout
        this.maxRetries = this@SilentEffectDownloader.maxRetries
        bufferSize += bufferSize
    }

    /**
     * Fire-and-forget: the subscription is not returned, and errors are ignored at the top level.
     */
    fun downloadSilently(effectInfos: List<FilterEffect>, wifiOnly: Boolean) {
        Logger.i(tag, "start with size:${effectInfos.size}, wifiOnly:$wifiOnly")
        val downloader = if (wifiOnly) wifiDownloader else mobileDownloader
        Observable.fromIterable(effectInfos)
            .flatMap { effectInfo ->
                val effectId = effectInfo.effectId
                // The current path is captured before downloading so that it can be recorded as
                // dirty once the new path replaces it.
                val oldPath = effectInfo.getUnzipUrl()
                Logger.i(tag, "准备进行静默下载，贴纸为:${effectId},url is ${prefix + effectInfo.zipUrl}")
                // take(1) starts the download only after the first true foreground signal, then
                // completes that wait.
                AppLifecycleMonitor.foregroundSubject
                    .filter(SilentEffectPredicate)
                    .take(1)
                    .flatMap {
                        downloadAndUnzip(downloader, prefix, effectInfo)
                    }
                    .retryWhen { it.retryWithNetworkCheck(wifiOnly) }
                    .doOnNext {
                        updateEffectPath(effectId, it.unzipFilePath, oldPath)
                        savePath(effectId, it.unzipFilePath)
                        Logger.i(tag, "静默下载贴纸:${effectId}成功!")
                    }
                    .doOnError {
                        // The count comes from the FilterEffect snapshot passed in plus one, not
                        // from a fresh read of storage.
                        val failTime = effectInfo.getUpdateFailTime() + 1
                        recordFailCount(effectId, failTime)
                        Logger.i(tag, "静默下载贴纸:${effectId}失败!，累计失败次数为$failTime, error:${it.message}")
                    }
                    .onErrorResumeNext(Observable.empty())
            }
            .subscribeIgnoringErrors()
    }

    /**
     * effectStorage must be an EffectStorageV2, or the cast throws ClassCastException.
     */
    private fun updateEffectPath(effectId: Long, path: String, oldPath: String) {
        val dirtyEffect = FilterEffect().apply {
            this.effectId = effectId
            setUnzipUrl(oldPath)
        }
        (effectStorage as EffectStorageV2).saveDirtyEffect(dirtyEffect)

        FilterEffect().apply {
            this.effectId = effectId
            setAutoUpdate(1)
            setUnzipUrl(path)
        }.saveTo(effectStorage)
        Logger.i(tag, "silent update success by effect id $effectId old path is $oldPath new path is $path")
    }

    /**
     * A stored fail time of 6 yields a count of 7, which reaches the threshold and saves
     * auto-update 1 with download status 0 along with the count.
     */
    private fun recordFailCount(effectId: Long, failCount: Int) {
        FilterEffect().apply {
            this.effectId = effectId
            setUpdateFailTime(failCount)
            if (failCount >= 7) {
                setAutoUpdate(1)
                setDownloadStatus(0)
                Logger.i(tag, "effect $effectId fail time > 7 not need auto update")
            }
        }.saveTo(effectStorage)
        Logger.i(tag, "silent update fail by effect id $effectId fail times $failCount")
    }

    /**
     * Loads the effect's parameters from the new unzip path into storage.
     */
    private fun savePath(effectId: Long, path: String) {
        EffectParamsLoader.loadEffect(effectStorage, effectId, path)
    }
}
