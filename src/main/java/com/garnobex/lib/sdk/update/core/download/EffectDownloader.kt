/*
 * Downloads effect zip files through a DownloadManager, unpacks them and then deletes each zip.
 * downloadAndUnzip builds a unique save path under zipDir, runs downloadFile on the io scheduler
 * and hands each EffectDownloadInfo to unzipDownloaded. unzipDownloaded runs the unpacking on the
 * single-thread executor, so unzips happen one at a time. Along the way, EffectUnzipErrorLogger
 * logs failures and EffectUploadErrorHandler raises the shared retryCount. A doFinally step
 * removes the zip once the stream ends.
 */
package com.garnobex.lib.sdk.update.core.download

import com.lemon.faceu.common.config.StoragePaths
import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.faceu.sdk.utils.Logger
import com.lemon.download.route.DownloadListener
import com.lemon.download.route.DownloadManager
import com.lemon.download.route.RouteException
import com.lemon.ext.createObservable
import com.lemon.ext.createSingle
import com.lemon.ext.deleteFile
import com.draletro.beauty.view.effect.EffectUnzipper
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide sequence that is mixed into file names; the first value handed out is 1.
 */
private val counter = AtomicInteger(1)

/**
 * For example, trackId "zip_1_42" gives "zip_1_42_" followed by the current time as
 * yyyyMMddHHmmss.SSS and then ".dat". The counter in the trackId keeps two names apart even within
 * the same millisecond.
 */
private fun generateFileName(trackId: String = ""): String {
    return "${trackId}_${SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US).format(Date(System.currentTimeMillis()))}.dat"
}

/**
 * One core thread, one maximum thread and an unbounded queue. Submitted unzip jobs therefore run
 * strictly one after another, in the order they were submitted.
 */
val executor = ThreadPoolExecutor(
        1,
        1,
        30,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
)

private val baseDir = "${StoragePaths.ROOT_DIR}/files"
val effectDir = "$baseDir/effect"
val zipDir = "$effectDir/zip"

/**
 * Module-level state. EffectUploadErrorHandler raises retryCount up to maxRetryCount, and only
 * code in this file can reassign maxRetryCount.
 */
var retryCount = 0
var maxRetryCount = 2
    private set

/**
 * 对每个下载结果调用[saveBaseDir]得到解压目录，并在[executor]上生成EffectZipInfo
 */
private fun unzipDownloaded(
        downloadTask: Observable<EffectDownloadInfo>,
        saveBaseDir: (EffectDownloadInfo) -> String
): Observable<EffectZipInfo> {
    // Each emitted download gets its own unzip Single. An exception thrown by saveBaseDir turns
    // into an error, which is logged and then passed downstream.
    return downloadTask.flatMap { downloadInfo ->
        createSingle {
            val targetDir = saveBaseDir(downloadInfo)
            EffectZipInfo(downloadInfo, targetDir)
        }.toObservable()
                .subscribeOn(Schedulers.from(executor))
                .doOnError(EffectUnzipErrorLogger)
    }
}

/**
 * @param [remoteFileUrl] download url for file
 * @param [savePath] the location for download file
 */
fun downloadFile(
        downloadManager: DownloadManager,
        remoteFileUrl: String,
        savePath: String
): Observable<EffectDownloadInfo> {
    // Nothing is downloaded until a subscriber arrives. The listener then emits exactly one info
    // followed by completion, or a single error.
    val downloadTask = createObservable<EffectDownloadInfo> { emitter ->
        val listener = object : DownloadListener {
            override fun onError(e: RouteException) {
                emitter.onError(e)
                Logger.i(
                        "effect-downloader",
                        "failed to download effect with error:${e.message}"
                )
            }

            override fun onComplete(sourceSize: Long, downloadSize: Long) {
                val downloadInfo = EffectDownloadInfo(savePath, sourceSize, downloadSize)
                emitter.onNext(downloadInfo)
                emitter.onComplete()
            }
        }
        Logger.i("effect-downloader", "start to download effect($remoteFileUrl) to:$savePath")
        downloadManager.download(remoteFileUrl, savePath, true, listener)
    }
    return downloadTask
}

fun downloadAndUnzip(
        downloadManager: DownloadManager,
        prefix: String,
        effectInfo: FilterEffect
): Observable<EffectZipInfo> {

    // With effect id 42 on the first call, the trackId becomes "zip_1_42".
    val fileName = generateFileName("zip_${counter.getAndIncrement()}_${effectInfo.effectId}")
    val savePath = "$zipDir/$fileName"

    // The prefix is prepended verbatim, so it has to supply whatever base and separator zipUrl
    // lacks.
    val downloadUrl = "$prefix${effectInfo.zipUrl}"

    var cleanFile = true
    val downloadTask = downloadFile(downloadManager, downloadUrl, savePath)
            .subscribeOn(Schedulers.io())

    return unzipDownloaded(downloadTask) { downloadInfo ->
        EffectUnzipper.unzipEffect(effectInfo, zipDir, downloadInfo.savePath)
    }.doOnError(EffectUploadErrorHandler)
            .doFinally(object : Action {
                override fun run() {
                    // doFinally runs after completion, error or disposal, and only after the unzip
                    // step. The zip is therefore removed once unpacking has finished or failed.
                    if (cleanFile) {
                        savePath.deleteFile()
                    }
                }
            })
}

private object EffectUploadErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // Reads the flag "sys_upload_error_zip", defaulting to 0; only the value 1 enables
        // counting.
        val configStore = AppCore.getInstance().getConfigStoreImpl()
        val isUploadErrorRetryEnable = configStore.getInt(
                "sys_upload_error_zip",
                0
        ) == 1
        // With maxRetryCount at 2, successive failures move retryCount from 0 to 1 to 2, after
        // which it stays at 2.
        if (isUploadErrorRetryEnable && retryCount < maxRetryCount) {
            retryCount += 1
        }
    }
}

private object EffectUnzipErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // This only logs; the error still propagates to the caller.
        Logger.w("effect-unzipper", "failed to unzip effect with error:${t.message}")
    }
}
