/*
 * Downloads files over a shared OkHttp client and merges concurrent requests for the same URL into
 * a single Call kept in activeTasks under a lock. Each caller's DownloadInfo is added to that
 * Call's downloadInfoList. When the response arrives, the body is streamed once to the first
 * caller's save path and then copied to every other caller's path, with results reported on the UI
 * thread. Cancelling one caller cancels the Call only when no callers remain. The client is built
 * lazily, so timeouts, maxFileSize and the executor must be set before the first download.
 */
package com.lemon.download.route

import android.os.SystemClock
import com.lemon.ext.copyRecursivelyToPath
import com.lemon.ext.fileWithParentDirs
import com.lemon.ext.openBufferedOutputStream
import com.lemon.permission.DownloadCacheDirs
import com.lemon.permission.NetworkMonitor
import com.lemon.permission.createClient
import com.lemon.permission.createRequest
import com.lemon.permission.interceptNoCache
import com.lemon.permission.runInUI
import com.lemon.permission.Cancelable
import com.lemon.faceu.sdk.utils.Logger
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.Response
import java.io.BufferedInputStream
import java.io.IOException
import java.net.ProtocolException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

class DownloadManager(val cacheDir: String, private val onlyWifi: Boolean = false, private val executorService: ExecutorService? = null) {
    private val tag = "DownloadManager"
    var bufferSize: Int = 8192
    var connnectTimeout: Long = 0L
    var readTimeout: Long = 0L
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, used as the size limit of the OkHttp response cache.
     */
    var maxFileSize: Long = 100L * 1024L * 1024L
    /**
     * The retry loop is a do-while, so even a value of 0 still makes one attempt.
     */
    var maxRetries = 5
    private val USER_AGENT = "User-Agent"
    private val CONNECTION = "Connection"
    var userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; ) Opera/UCWEB7.0.2.37/28/999@example"
    private val dnsResolver = HttpDnsResolver()

    /**
     * Maps each URL to its in-flight Call; every read and write is made while holding the
     * DownloadManager monitor.
     */
    private val activeTasks: MutableMap<String, Call> = mutableMapOf()


    /**
     * Settings are read only once, on first access, so later changes to timeouts or maxFileSize
     * have no effect on this client.
     */
    private val client by lazy {
        createClient {
            executorService?.let { dispatcher(Dispatcher(it)) }
            //下载缓存
            cache(Cache(cacheDir.fileWithParentDirs(), maxFileSize))
            retryOnConnectionFailure(true)

            connectTimeout(connnectTimeout, TimeUnit.MILLISECONDS)
            readTimeout(readTimeout, TimeUnit.MILLISECONDS)

            addInterceptor(LocalServerRoute.interceptor)

            //错误重试
            addInterceptor(object : Interceptor {
                // A failed response is closed before the next try. After the last try, a caught
                // IOException takes precedence even if a later attempt returned an error response.
                // Otherwise no connection or a non-Wi-Fi network with onlyWifi set raises a route
                // exception. A non-2xx response on a usable network is returned, and saveBody
                // rejects it.
                override fun intercept(chain: Interceptor.Chain): Response? {
                    var ioException: IOException? = null
                    var result: Response? = null
                    var attempts = 0
                    do {
                        result?.close()
                        result = null
                        try {
                            result = proceedRequest(chain)
                        } catch (e: IOException) {
                            ioException = e
                            Logger.e(tag, "try to request ${chain.call().getUrl()}:${e.message ?: ""}")
                        }
                        attempts++
                    } while ((result == null || !result.isSuccessful()) && attempts < maxRetries)

                    if (result == null || !result.isSuccessful()) {
                        val route = chain.call().getRoute()
                        val exception: RouteException? = ioException?.let {
                            IoRouteException(route, it.message ?: "",it)
                        } ?: if (!NetworkMonitor.isConnected()) RouteConnectException(route, "no network")
                        else if (!NetworkMonitor.isWifiNetwork() && onlyWifi) RouteFailureException(route, "no network")
                        else null

                        if (exception != null) {
                            result?.close()
                            throw exception
                        }
                    }

                    return result
                }
            })

            //聚合任务
            addInterceptor(object : Interceptor {
                // This runs after the retry interceptor, so every attempt re-stamps startTime and
                // the elapsed time in saveBody counts from the last attempt.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val url = chain.request().url().toString()
                    val info = activeTasks[url]
                    if (info != null) {
                        info.startTime = SystemClock.elapsedRealtime()
                    }

                    val response = chain.proceed(chain.request())
                    return response
                }
            })

            // As a network interceptor, this sees the live connection of each network request.
            addNetworkInterceptor(ProxyInterceptor)

            dns(dnsResolver)
        }
    }

    /**
     * 网络可用时直接请求，否则交给[interceptNoCache]处理
     */
    private fun proceedRequest(chain: Interceptor.Chain): Response {
        return when (isNetworkUsable()) {
            true -> chain.proceed(chain.request())    //直接请求网络数据
            false -> chain.interceptNoCache()
        }
    }

    /**
     * For example, connected on mobile data with onlyWifi true gives false, so the request goes to
     * interceptNoCache.
     */
    private fun isNetworkUsable() = NetworkMonitor.isConnected() && (!onlyWifi || NetworkMonitor.isWifiNetwork())

    fun download(url: String, savePath: String, noCache: Boolean = false, listener: DownloadListener): Cancelable {
        var downloadInfo = DownloadInfo(url, savePath, listener)
        var request = createRequest {
            //下载文件
            url(url)
            get()

            // Removing before adding leaves exactly one User-Agent and one Connection value.
            removeHeader(USER_AGENT)
            addHeader(USER_AGENT, userAgent)
            removeHeader(CONNECTION)
            addHeader(CONNECTION, "close")
            //不使用缓存
            if (noCache) {
                cacheControl(CacheControl.Builder().noCache().build())
            }
        }

        // The lookup and insertion happen under one lock, so a second caller for the same URL
        // joins the existing Call. Its own request, including noCache, is then never sent.
        var call = synchronized(this@DownloadManager) {
            var call = activeTasks[url] ?: client.newCall(request).apply {
                activeTasks[url] = this
                enqueue(callback)
            }
            call.downloadInfoList.add(downloadInfo)
            call
        }
        //取消下载
        return Cancelable.create {
            val downloadInfoList = call.downloadInfoList
            var shouldCancel = false
            synchronized(this@DownloadManager) {
                downloadInfoList.remove(downloadInfo)
                // Only the last caller to cancel removes the URL and cancels the network call.
                if (downloadInfoList.isEmpty()) {
                    shouldCancel = true
                    activeTasks.remove(url)
                }
            }
            // The cancel call is made outside the lock.
            if (shouldCancel) {
                call.cancel()
            }
        }
    }

    /**
     * Removal is keyed by URL, so it clears whichever Call is registered under that URL.
     */
    private fun removeCall(call: Call) {
        synchronized(this@DownloadManager) {
            activeTasks.remove(call.getUrl())
        }
    }

    val callback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            removeCall(call)
            call.notifyError(IoRouteException(call.getRoute(), e.message ?: "",e))
        }
        // Any exception from saveBody, including a bad status code or end of stream, removes the
        // Call and reports the error. On success, saveBody removes the Call itself.
        override fun onResponse(call: Call, response: Response) {
            try {
                saveBody(call, response)
            } catch (e: Exception) {
                removeCall(call)
                call.notifyError(e)
            }
        }
    }

    private fun saveBody(call: Call, response: Response) {
        var route = call.getRoute()
        var responseCode = response.code()
        if (!response.isSuccessful()) {
            response.close()
            throw StatusCodeRouteException(route, "not correct http status code：${responseCode}!", responseCode)
        }
        var body = response.body() ?: throw ResponseCodeException(route, "no http body!", responseCode)

        var totalTransferred = 0L
        // OkHttp reports -1 here when the length is unknown, and that value is passed to progress
        // and EndOfStreamException unchanged.
        val totalLength = body.contentLength()
        val startTime = call.startTime

        val sourceInputStream = body.byteStream()
        // An existing BufferedInputStream is reused rather than wrapped a second time.
        val inputStream = sourceInputStream as? BufferedInputStream ?: BufferedInputStream(sourceInputStream, bufferSize)
        var downloadInfoList = call.downloadInfoList
        // The first caller's path receives the bytes directly; a temporary file is used if the
        // list is empty.
        val downloadedPath = downloadInfoList.firstOrNull()?.savePath ?: DownloadCacheDirs.createTempFile().absolutePath
        val outputStream = downloadedPath.openBufferedOutputStream(bufferSize)

        inputStream.use { input ->
            outputStream.use { output ->
                var byteArray = ByteArray(bufferSize)
                // A ProtocolException with exactly this message becomes an EndOfStreamException
                // carrying the bytes received so far. Any other ProtocolException is rethrown.
                var bytes =  try{ input.read(byteArray)} catch(e:ProtocolException){if((e.message ?: "") ==  "unexpected end of stream") throw EndOfStreamException(route, totalLength,totalTransferred);throw e}
                // The loop ends at end of stream (-1) or when the Call is cancelled; the output
                // file is closed in either case.
                while (bytes >= 0 && call.isCanceled() == false) {
                    output.write(byteArray, 0, bytes)
                    totalTransferred += bytes.toLong()
                    bytes =  try{ input.read(byteArray)} catch(e:ProtocolException){if((e.message ?: "") ==  "unexpected end of stream") throw EndOfStreamException(route, totalLength,totalTransferred);throw e}
                    call.notifyProgress(totalTransferred, totalLength)
                }
            }
        }
        // This holds elapsed milliseconds since startTime, not bytes per second.
        var downloadSpeed = SystemClock.elapsedRealtime() - startTime
        removeCall(call)

        downloadInfoList.forEach {
            var filePath = it.savePath
            var listener = it.listener
            // Each copy failure is wrapped for that caller alone, so other callers still receive
            // onComplete.
            var failException: RouteException? = if (filePath != downloadedPath) {
                try {
                    downloadedPath.copyRecursivelyToPath(filePath)
                    null
                } catch (e: Exception) {
                    RouteExceptionWrapper(
                            route,
                            "failed to copy '" + downloadedPath + "' to '" + filePath + "':" + (e.message ?: ""),
                            e
                    )
                }
            } else null

            // Listener callbacks are posted to the UI thread, one per caller.
            runInUI {
                if (failException != null) {
                    listener.onError(failException)
                } else {
                    listener.onComplete(downloadSpeed, totalTransferred)
                }
            }
        }
    }
}
