/*
 * Downloads URLs in the background and hands each result to every callback that asked for it,
 * using a disk cache as the place where downloaded bytes land first. Public submit and cancel
 * methods only post messages to one handler thread, and only that thread reads or changes the task
 * map, the wait queue and the worker slots. Up to three worker threads each download one URL at a
 * time into the shared cache and post progress and end messages back to that handler thread. On
 * the end message the handler copies the cached bytes to each task's file or cache and calls its
 * callback, then dispatches the next queued URL.
 */
package com.lemon.faceu.common.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.http.LoggingInterceptor;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.cache.FuDiskLruCache;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.IoUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DefaultNetworkRequester implements NetworkRequester {
    static final String TAG = "SimpleDownloader";
    static final int MAX_THREADS = 3;

    static final int MSG_START_TASK = 0;
    static final int MSG_CANCEL_TASK = 1;
    static final int MSG_CANCEL_ALL = 2;
    static final int MSG_DOWNLOAD_END = 3;
    static final int MSG_PROGRESS = 4;

    private static OkHttpClient httpClient;

    /**
     * Response code per URL, written by a worker thread and read once and removed by the handler
     * thread when the download ends, so it is a synchronized map.
     */
    private static Map<String, Integer> responseCodes = Collections.synchronizedMap(new HashMap<String, Integer>());

    /**
     * Per-URL timing, status and error details built by a worker at the end of each download and
     * removed by the handler thread when callbacks run.
     */
    private static Map<String, Map<String, String>> requestInfos = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

    /**
     * Handler on the "downloader_oper" thread; every change to taskMap, urlQueue and loadThreads
     * goes through it, so those collections need no locks.
     */
    Handler handler;
    /**
     * 每个url对应的队列，由于任务队列只存url，所以每个url保留一个独一无二的任务
     */
    Map<String, List<DownloadTask>> taskMap = new HashMap<>();
    /**
     * 等待队列
     */
    List<String> urlQueue = new ArrayList<>();
    /**
     * 每个下载线程一个对象
     */
    LoadThread[] loadThreads = new LoadThread[MAX_THREADS];

    /**
     * Shared disk cache created lazily by getCache; workers write into it and onDownloadEnd reads
     * back from it.
     */
    RequestOptions cache;

    public DefaultNetworkRequester() {
        HandlerThread thread = new HandlerThread("downloader_oper");
        thread.start();
        handler = new DownloadHandler(this, thread.getLooper());
    }

    @Override
    public void submit(String url, String path, NetworkCallback callback) {
        submitWithTag(url, -1, path, callback);
    }

    @Override
    public void submitWithTag(String url, int expected_len, String path, NetworkCallback callback) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.filePath = path;
        task.callback = callback;
        task.cache = null;
        task.expectedSize = expected_len;
        // A null cache and a non-empty path make onDownloadEnd copy the result to this file; -1
        // means the expected size is unknown.
        handler.sendMessage(handler.obtainMessage(MSG_START_TASK, task));
    }

    @Override
    public void submitWithParams(String url, RequestOptions requestOptions, NetworkCallback callback) {
        submitWithOptions(url, -1, requestOptions, callback);
    }

    @Override
    public void submitWithOptions(String url, int expected_len, RequestOptions options, NetworkCallback callback) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.expectedSize = expected_len;
        task.filePath = null;
        task.callback = callback;
        task.cache = options;
        // With filePath null, onDownloadEnd copies the downloaded bytes into the caller's options
        // instead of to a file.
        handler.sendMessage(handler.obtainMessage(MSG_START_TASK, task));
    }

    @Override
    public void cancel(String url, NetworkCallback callback) {
        DownloadTask task = new DownloadTask();
        task.url = url;
        task.filePath = null;
        task.callback = callback;
        task.cache = null;
        // The task only carries the url and callback used to find the matching queued task; the
        // callback is matched by identity.
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_TASK, task));
    }

    @Override
    public void cancelAll() {
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_ALL));
    }

    /**
     * Holds the requester weakly, so once it is garbage collected any pending messages are dropped
     * without effect.
     */
    static class DownloadHandler extends Handler {
        WeakReference<DefaultNetworkRequester> downloaderRef;

        public DownloadHandler(DefaultNetworkRequester downloader, Looper looper) {
            super(looper);
            downloaderRef = new WeakReference<>(downloader);
        }

        @Override
        public void handleMessage(Message msg) {
            DefaultNetworkRequester downloader = downloaderRef.get();
            if (null == downloader) {
                return;
            }
            switch (msg.what) {
                case MSG_START_TASK:
                    downloader.enqueueTask((DownloadTask) msg.obj);
                    break;
                case MSG_CANCEL_TASK:
                    downloader.cancelTask((DownloadTask) msg.obj);
                    break;
                case MSG_CANCEL_ALL:
                    downloader.clearQueues();
                    break;
                case MSG_DOWNLOAD_END:
                    TaskResult result = (TaskResult) msg.obj;
                    downloader.onDownloadEnd(result.url, result.success, result.key);
                    break;
                case MSG_PROGRESS:
                    // Workers send progress as an int in thousandths in arg1, so 500 becomes 0.5
                    // here.
                    downloader.onDownloadProgress((String) msg.obj, 0.001f * msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Synchronized because workers are created with this cache from the handler thread, while
     * other callers may reach it too; on an IOException the field stays null and a later call
     * tries again.
     */
    synchronized RequestOptions getCache() {
        if (this.cache == null) {
            try {
                // 100 * 1024 * 1024 gives a 104,857,600 byte limit.
                this.cache = new FuDiskLruCache(StoragePaths.downloadCacheDir, 100 * 1024 * 1024, AppContextProvider.downloadCacheName);
            } catch (IOException e) {
                Logger.e(TAG, "create download cahce failed!", e);
            }
        }
        return this.cache;
    }

    /**
     * 加入任务到队列。
     * 因为队列中只存放url，所以，一个url最多只下载一次。在处理完后，通知相应的callback。
     */
    void enqueueTask(DownloadTask task) {
        Logger.v(TAG, "start load url : " + task.url);
        List<DownloadTask> downloadTasks;
        // A URL seen for the first time gets a new task list and goes to the back of the wait
        // queue; a URL already known, queued or downloading, only gains a task, so it is fetched
        // once and all its tasks share the result.
        if (taskMap.containsKey(task.url)) {
            downloadTasks = taskMap.get(task.url);
        } else {
            downloadTasks = new ArrayList<>();
            taskMap.put(task.url, downloadTasks);
            urlQueue.add(task.url);
        }
        // Tasks with the same callback object for the same URL are dropped, so a repeated submit
        // does not cause a second callback.
        for (DownloadTask t : downloadTasks) {
            if (t.callback == task.callback) {
                Logger.i(TAG, "already in the queue");
                return;
            }
        }
        downloadTasks.add(task);
        Logger.v(TAG, "queue size: " + urlQueue.size());
        dispatchTasks();
    }

    /**
     * 删除任务列表中指定callback的任务
     */
    void cancelTask(DownloadTask task) {
        Logger.v(TAG, "cancel task, url: " + task.url);
        if (!taskMap.containsKey(task.url)) {
            return;
        }
        List<DownloadTask> downloadTasks = taskMap.get(task.url);
        // Breaking right after the removal keeps the loop from continuing over the list it just
        // changed; only the first task with that callback is removed.
        for (DownloadTask t : downloadTasks) {
            if (task.callback == t.callback) {
                downloadTasks.remove(t);
                break;
            }
        }
        // Only when no task is left is the download itself abandoned: the URL leaves the queue and
        // the map, and any worker currently loading it is flagged to stop.
        if (downloadTasks.isEmpty()) {
            urlQueue.remove(task.url);
            taskMap.remove(task.url);
            for (int i = 0; i < MAX_THREADS; i++) {
                if (null != loadThreads[i]) {
                    loadThreads[i].cancelUrl(task.url);
                }
            }
        }
        dispatchTasks();
    }

    /**
     * 清空所有下载任务
     */
    void clearQueues() {
        // Flags every worker to stop its current download; the worker threads themselves keep
        // running and can take new URLs.
        taskMap.clear();
        urlQueue.clear();
        for (int i = 0; i < MAX_THREADS; i++) {
            if (null != loadThreads[i]) {
                loadThreads[i].cancel();
            }
        }
    }

    /**
     * url下载完成的通知。
     * 通知该url的所有callback，并发下个下载任务
     */
    void onDownloadEnd(String url, boolean downloadResult, String key) {
        Logger.debugf(TAG, "download end, url: %s, downloadResult: %b", url, downloadResult);
        // A null list means the URL was canceled while loading, so no callback runs and only the
        // next dispatch happens.
        List<DownloadTask> downloadTasks = taskMap.get(url);
        if (null != downloadTasks) {
            for (DownloadTask task : downloadTasks) {
                if (task == null) {
                    continue;
                }
                // Each task opens its own stream on the cached entry, so every callback for the
                // URL gets a full copy of the same bytes.
                RequestOptions downloadCache = getCache();
                InputStream input = null;
                if (downloadCache != null) {
                    input = getCache().openStream(key, null);
                }
                // Copies to the task's file when a path is set, otherwise into the task's own
                // cache under the same key; with neither, the copy counts as failed.
                boolean copyresult = !StringUtils.isNullOrEmpty(task.filePath) ? AppContextProvider.copyStreamToFile(input, new File(task.filePath), false) : (task.cache != null ? AppContextProvider.copyStreamToCache(input, task.cache, key, false) : false);
                // These entries are removed on the first task's pass, so later tasks for the same
                // URL see null and take the plain onResult or onError path.
                Integer responseCode = responseCodes.get(url);
                responseCodes.remove(url);
                Map<String, String> requestInfo = requestInfos.get(url);
                requestInfos.remove(url);
                // Success needs both the download and this task's copy to succeed; the result is
                // the file path for file tasks and the cache key for cache tasks.
                if (downloadResult && copyresult) {
                    if (!StringUtils.isNullOrEmpty(task.filePath)) {
                        if (task.callback instanceof ExtendedCallback && null != responseCode) {
                            ExtendedCallback extendedCallback = (ExtendedCallback) task.callback;
                            extendedCallback.reportEventDetailed(url, task.filePath, responseCode, requestInfo);
                        } else {
                            task.callback.onResult(url, task.filePath);
                        }
                    } else {
                        if (task.callback instanceof ExtendedCallback && null != responseCode) {
                            ExtendedCallback extendedCallback = (ExtendedCallback) task.callback;
                            extendedCallback.reportEventDetailed(url, key, responseCode, requestInfo);
                        } else {
                            task.callback.onResult(url, key);
                        }
                    }
                } else {
                    if (task.callback instanceof ExtendedCallback && null != responseCode) {
                        ExtendedCallback extendedCallback = (ExtendedCallback) task.callback;
                        extendedCallback.reportEvent(url, responseCode, requestInfo);
                    } else {
                        task.callback.onError(url);
                    }
                }
                if (input != null) {
                    StringUtils.closeStream(input);
                }
            }
            // Removing the URL here lets a later submit of it start a fresh download.
            taskMap.remove(url);
        }
        dispatchTasks();
    }

    void onDownloadProgress(String url, float progress) {
        // Progress is ignored for URLs whose tasks were all canceled.
        List<DownloadTask> downloadTasks = taskMap.get(url);
        if (null == downloadTasks) {
            return;
        }
        for (DownloadTask task : downloadTasks) {
            if (task != null) {
                task.callback.onProgress(progress);
            }
        }
    }

    /**
     * 下发下载任务。
     * 如果已没有空闲的线程，不做任何处理。
     * 在下载线程通知下载完成时，应再次调用该方法
     */
    void dispatchTasks() {
        // Each call starts at most the URL at the head of the queue; enqueue, cancel and download
        // end each call this again, so the queue drains one URL per event.
        if (urlQueue.size() == 0) {
            return;
        }
        String url = urlQueue.get(0);
        List<DownloadTask> downloadTasks = taskMap.get(url);
        // An empty or missing list for the head URL is skipped by removing it and recursing to the
        // next one.
        if (null == downloadTasks || downloadTasks.size() == 0) {
            Logger.e(TAG, "param for url(%s) is null or nil", url);
            urlQueue.remove(0);
            dispatchTasks();
            return;
        }
        // Only the first task's expected size is passed to the worker, even when several tasks
        // share the URL.
        DownloadTask task = downloadTasks.get(0);

        boolean foundIdle = false;
        for (int i = 0; i < MAX_THREADS; i++) {
            // 找到了空闲线程或者空位，直接开始加载
            if (null == loadThreads[i] || loadThreads[i].isFinished()) {
                loadThreads[i] = new LoadThread(handler, getCache());
                loadThreads[i].start();
                loadThreads[i].dispatch(url, task.expectedSize);
                foundIdle = true;
                break;
            }
            // 线程接受了任务，说明dispatch成功，跳出循环
            if (loadThreads[i].dispatch(url, task.expectedSize)) {
                foundIdle = true;
                break;
            }
        }
        // If all three workers are busy the URL stays at the head and is tried again on the next
        // dispatch.
        if (foundIdle) {
            urlQueue.remove(0);
        }
    }

    /**
     * One caller's request: the URL, where the result should be copied, and the callback to
     * notify.
     */
    static class DownloadTask {
        public String url;
        public int expectedSize = -1;
        public String filePath;
        public NetworkCallback callback;
        public RequestOptions cache;
    }

    /**
     * Message body for MSG_DOWNLOAD_END; key is the hashed URL under which the bytes were written
     * to the cache.
     */
    static class TaskResult {
        public String url;
        public boolean success;
        public String key;
    }

    /**
     * Worker that waits on its lock for a URL from dispatch, downloads it into the cache, posts
     * the end message, then waits again.
     */
    static class LoadThread extends Thread {
        static final String TAG = "SimpleDownloader.LoadThread";
        public static final int INITIAL_CAPACITY = 5;
        public static final int MAX_RETRIES = 2;
        public static final String KEY_RESPONSE_CODE = "response_code";
        public static final String KEY_EXCEPTION = "exception";
        public static final String KEY_STATUS = "status";
        public static final String KEY_DURATION = "duration";
        public static final String KEY_SOCKET_TIMEOUT = "socket_timeout";

        Handler handler;
        String currentUrl;
        /**
         * Stored from dispatch; downloadFile does not read it.
         */
        long currentLimit;
        final Object lock = new Object();
        boolean finished = false;
        boolean canceled;
        RequestOptions cache;

        public LoadThread(Handler handler, RequestOptions requestOptions) {
            this.handler = handler;
            this.cache = requestOptions;
        }

        @Override
        public void run() {
            // The inner loop runs downloads while a URL is set; notifyResult clears it, and the
            // thread then waits on the lock until dispatch sets the next one and notifies.
            while (!finished) {
                while (null != currentUrl) {
                    notifyResult();
                }
                synchronized (lock) {
                    try {
                        // The check under the lock keeps a URL set by dispatch just before this
                        // point from being missed by waiting.
                        if (null == currentUrl) {
                            lock.wait();
                        }
                    } catch (InterruptedException ex) {
                        Logger.e(TAG, "interrupt when wait task");
                    }
                }
            }
        }

        void notifyResult() {
            boolean result = downloadFile(this.currentUrl);
            TaskResult taskResult = new TaskResult();
            taskResult.url = this.currentUrl;
            taskResult.success = result;
            // Uses the same hash as the cache write in downloadFile, so onDownloadEnd opens the
            // entry that was written.
            taskResult.key = IOUtil.toHashedName(currentUrl);
            handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_END, taskResult));
            // Clearing the URL only after the message is sent keeps dispatch from handing this
            // worker a new URL while the result is still being reported.
            currentUrl = null;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * 分发任务给下载线程。
         *
         * @return 是否成功dispatch
         */
        public boolean dispatch(String url, long expected_len) {
            // A non-null URL means the worker is busy, so the caller must try another worker.
            if (null != this.currentUrl) {
                return false;
            } else {
                Logger.v(TAG, "dispatchTask try enter wait lock");
                synchronized (lock) {
                    this.currentUrl = url;
                    currentLimit = expected_len;
                    lock.notify();
                }
                Logger.v(TAG, "dispatchTask notify end");
                return true;
            }
        }

        /**
         * Only stops the download if this worker is currently loading that URL; the flag is read
         * by the copy loop in downloadFile.
         */
        public void cancelUrl(String url) {
            if (null != currentUrl && currentUrl.equals(url)) {
                canceled = true;
            }
        }

        public void cancel() {
            canceled = true;
        }

        private boolean downloadFile(String url) {
            HashMap<String, String> extraInfo;
            BufferedInputStream inputStream;
            int statusCode;
            boolean finished;
            boolean result;
            Response httpResponse;
            OutputStream output;
            int read;
            long contentLength;
            // Without a cache there is nowhere to write, so the download is reported as failed
            // without any request.
            if (cache == null) {
                return false;
            }
            long t1 = System.currentTimeMillis();
            extraInfo = new HashMap<>(INITIAL_CAPACITY);
            httpResponse = null;
            result = true;
            inputStream = null;
            output = null;
            finished = false;
            try {
                Logger.i(TAG, "download file, url: " + url);
                // Reset per download so a cancel flag left from an earlier URL does not stop this
                // one.
                canceled = false;
                httpResponse = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).addInterceptor(new LoggingInterceptor()).addInterceptor(LocalServerRoute.interceptor).build().newCall(new Request.Builder().url(url).build()).execute();
                statusCode = httpResponse.code();
                extraInfo.put(KEY_RESPONSE_CODE, String.valueOf(statusCode));
                responseCodes.put(url, statusCode);
                // A non-2xx status is turned into an IOException below, so it takes the same
                // cleanup path as a network error and records the message under KEY_EXCEPTION.
                if (httpResponse.isSuccessful()) {
                    contentLength = httpResponse.body().contentLength();
                    // An unknown or zero length falls back to 1024 bytes, which makes the progress
                    // threshold 10 bytes.
                    if (contentLength <= 0) {
                        contentLength = 1024;
                    }
                    output = cache.newOutputStream(IOUtil.toHashedName(url));
                    inputStream = new BufferedInputStream(httpResponse.body().byteStream());
                    BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
                    byte data[] = new byte[1024];
                    int totalBytes = 0;
                    int lastProgressByte = 0;
                    while (!canceled
                            && (read = inputStream.read(data)) != -1) {
                        bufferedOutput.write(data, 0, read);
                        totalBytes += read;
                        // Progress goes out about once per 1% of the length; for example with
                        // 204,800 bytes the step is 2,048 bytes, and after 102,400 bytes arg1 is
                        // 500.
                        if (totalBytes - lastProgressByte >= contentLength / 100) {
                            lastProgressByte = totalBytes;
                            handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, (int) (1000 * (totalBytes * 1.0f / contentLength)), 0, currentUrl));
                        }
                    }
                    bufferedOutput.flush();
                    if (canceled) {
                        // a canceled download is not committed to the cache
                        cache.completeOutput(output, false);
                        Logger.infof(TAG, "file: %s have been canceled", url);
                    } else {
                        cache.completeOutput(output, true);
                    }
                    finished = true;
                } else {
                    // Thrown so the response code, already recorded above, is reported together
                    // with a failure.
                    throw new IOException("get error response code =" + statusCode);
                }
            } catch (SocketTimeoutException ex) {
                result = true;
                Logger.e(TAG, "socket timeout, can't load file from internet", ex);
                try {
                    cache.completeOutput(output, false);
                } catch (IOException exx) {
                    Logger.e(TAG, "complete output failed!");
                }
                extraInfo.put(KEY_SOCKET_TIMEOUT, ex.getMessage());
            } catch (IOException ex) {
                result = true;
                Logger.e(TAG, "can't load file from internet", ex);
                try {
                    cache.completeOutput(output, false);
                } catch (IOException exx) {
                    Logger.e(TAG, "complete output failed!");
                }
                extraInfo.put(KEY_EXCEPTION, ex.getMessage());
            } catch (IllegalArgumentException ex) {
                result = true;
                Logger.e(TAG, "donwload failed!", ex);
            } catch (Throwable ex) {
                result = true;
                Logger.e(TAG, "donwload failed!", ex);
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(httpResponse);
            }
            long delta = System.currentTimeMillis() - t1;
            extraInfo.put(KEY_DURATION, String.valueOf(delta));
            extraInfo.put(KEY_STATUS, String.valueOf(finished));
            // Stored for the handler thread, which passes it to an ExtendedCallback and then
            // removes it.
            DefaultNetworkRequester.requestInfos.put(url, extraInfo);
            // True only when the copy loop completed without an exception and was not canceled;
            // every other case returns false.
            return !finished || canceled ? false : result;
        }
    }
}
