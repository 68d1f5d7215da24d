/*
 * Loads bitmaps in the background from assets, video thumbnails, local files, encrypted images and
 * http(s) URLs, then hands each bitmap to every listener that asked for it. The public methods
 * only wrap a request in a LoadRequest, keyed by path plus request-options key, and post it to a
 * handler on a private HandlerThread. The handler's messages are the only way the pending map, the
 * key queue and the download flags get changed, so all of that state stays on one thread.
 * processQueue gives the head key to one of up to four LoadThread workers, and the last worker is
 * download-only. A worker decodes according to the key's prefix, caches a non-null bitmap in
 * AppCore and posts MSG_LOAD_FINISHED, which calls the listeners on the handler thread. init()
 * must run before getInstance() returns anything but null.
 */
package com.lemon.faceu.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.network.NetworkCallback;
import com.lemon.faceu.common.network.NetworkManager;
import com.lemon.faceu.sdk.image.ImageLoadCallback;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
加载图片，外部调用类
 */
public class ImageLoader implements ImageLoadCallback {
    static final String TAG = "ImageLoader";
    static final boolean DEBUG_ENABLED = false;

    // implement singleton
    static ImageLoader instance;
    /**
     * Size of loadThreads; processQueue makes the slot at index MAX_LOAD_THREADS - 1 the
     * download-only worker.
     */
    static final int MAX_LOAD_THREADS = 4;

    /**
     * Creates the singleton and starts its handler thread; calling it again replaces the instance
     * with a new one on a new thread.
     */
    public static void init() {
        ImageLoader.instance = new ImageLoader();
    }

    public static ImageLoader getInstance() {
        return ImageLoader.instance;
    }

    // data for store the state
    Map<String, List<LoadRequest>> pendingRequests = new HashMap<>();
    /**
     * Keys waiting for a worker, in arrival order; processQueue only ever looks at index 0.
     */
    List<String> queue = new LinkedList<>();
    /**
     * Keys a download-only worker handed back on a cache miss; processQueue will not give these to
     * the download-only slot again.
     */
    Map<String, Boolean> downloadFlags = new HashMap<>();
    /**
     * Slots are filled lazily by processQueue and reused while a worker is idle.
     */
    LoadThread[] loadThreads = new LoadThread[MAX_LOAD_THREADS];

    // Handler, queue, and the LoadThread
    static final int MSG_ADD_REQUEST = 0;
    static final int MSG_REMOVE_REQUEST = 1;
    static final int MSG_CLEAR_ALL = 2;
    static final int MSG_LOAD_FINISHED = 3;
    static final int MSG_MARK_DOWNLOAD = 4;
    /**
     * Posted by processQueue itself after it rotates a flagged key, so the next key is tried in a
     * later message instead of by recursion.
     */
    static final int MSG_PROCESS_QUEUE = 5;
    Handler handler;

    /**
     * The handler is bound to the new thread's looper, so every handleMessage call, and every
     * queue method it calls, runs on that thread.
     */
    ImageLoader() {
        HandlerThread handlerThread = new HandlerThread("imageloader_oper");
        handlerThread.start();
        handler = new ImageLoaderHandler(this, handlerThread.getLooper());
    }

    /**
     * 按路径加载图片
     *
     * @param path
     */
    @Override
    public void loadImage(String path, ImageLoadCallback.LoadListener loadListener) {
        // No decode options and no request options, so the key ends in " empty".
        enqueueLoad(path, null, null, loadListener);
    }

    public void loadImageFromSource(String path, RequestOptions options,
                                    ImageLoadCallback.LoadListener callback) {
        // The key includes requestOptions.getKey(), so the same path with different options is
        // loaded separately.
        enqueueLoad(path, null, options, callback);
    }

    /**
     * load image from the specified path
     *
     * @param path     url, asset or file path
     * @param options  options that specifies image size
     * @param callback callback that will called when load is finished.
     */
    public void loadImageWithOptions(String path, ImageOptions.ImageOptionsBase options,
                                     ImageLoadCallback.LoadListener callback) {
        // Uses the one-off cache as request options, so this request's key differs from a
        // loadImage key for the same path.
        enqueueLoad(path, options, AppContextProvider.getOneOffCache(), callback);
    }

    /**
     * Returns at once; the listener is called later on the handler thread with the bitmap, or with
     * null when loading fails.
     */
    public void enqueueLoad(String path, ImageOptions.ImageOptionsBase options, RequestOptions requestOptions,
                            ImageLoadCallback.LoadListener callback) {
        LoadRequest request = new LoadRequest();
        request.key = buildKey(path, requestOptions);
        request.options = options;
        request.callback = callback;
        request.source = requestOptions;
        handler.sendMessage(handler.obtainMessage(MSG_ADD_REQUEST, request));
    }

    /**
     * cancel the previous load request
     *
     * @param path     url or asset file name
     * @param callback callback that will called when load is finished.
     */
    @Override
    public void cancelLoad(String path, ImageLoadCallback.LoadListener callback) {

        // Builds the key with null request options, so it only matches requests made the same way,
        // such as those from loadImage.
        enqueueCancel(path, null, callback);
    }

    @Override
    public Bitmap getBitmap(RequestOptions requestOptions, String url) {
        // Runs synchronously on the caller's thread and skips the queue, the dedup and the workers
        // entirely.
        return BitmapLoader.loadFromUrl(requestOptions, url);
    }

    @Override
    public void decodeBitmap(final String path, final byte[] data, final int offset, final int length, final LoadListener listener) {
        // Decoding runs on the IO executor and the listener is called on that executor's thread;
        // BitmapFactory gives null for undecodable data.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
                listener.onImageLoaded(path, b);
            }
        }, "load_bitmap", ExecutorType.IO);
    }

    /**
     * Options stay null because removeRequest only compares the key and the callback identity.
     */
    public void enqueueCancel(String path, RequestOptions requestOptions, ImageLoadCallback.LoadListener callback) {
        LoadRequest request = new LoadRequest();
        request.key = buildKey(path, requestOptions);
        request.options = null;
        request.callback = callback;
        handler.sendMessage(handler.obtainMessage(MSG_REMOVE_REQUEST, request));
    }

    /**
     * clear all request
     */
    public void clearAllRequests() {
        handler.sendMessage(handler.obtainMessage(MSG_CLEAR_ALL));
    }

    /**
     * Key layout is path, one space, then the options key; getUrlFromKey recovers the path by
     * cutting at the first space.
     */
    static String buildKey(String path, RequestOptions requestOptions) {
        return path + (requestOptions == null ? " empty" : " " + requestOptions.getKey());
    }

    // extract file path or url from long key
    static String getUrlFromKey(String key) {
        int endIndex = key.indexOf(' ');
        return key.substring(0, endIndex);
    }

    // handle add load request
    void addRequest(LoadRequest request) {
        // The first request for a key creates its list and queues the key once; later requests
        // join that list, so one load serves them all.
        List<LoadRequest> requests;
        if (pendingRequests.containsKey(request.key)) {
            requests = pendingRequests.get(request.key);
        } else {
            requests = new ArrayList<>();
            pendingRequests.put(request.key, requests);
            queue.add(request.key);
        }

        for (LoadRequest existRequest : requests) {
            // Callbacks are compared by identity, so the same listener asking twice for one key is
            // ignored.
            if (existRequest.callback == request.callback) {
                Logger.i(TAG, "already in the queue");
                return;
            }
        }

        requests.add(request);
        processQueue();
    }

    // handle remove load request event
    void removeRequest(LoadRequest request) {
        if (!pendingRequests.containsKey(request.key)) {
            return;
        }

        List<LoadRequest> requests = pendingRequests.get(request.key);
        // Removes only the first request with a matching callback; the break also ends the loop
        // before the modified list's iterator is used again.
        for (LoadRequest req : requests) {
            if (req.callback == request.callback) {
                requests.remove(req);
                break;
            }
        }

        // Once no listener is left, the key is dropped from all three structures and any worker
        // running it is told to cancel its download.
        if (requests.isEmpty()) {  // all has cancelled?
            queue.remove(request.key);
            pendingRequests.remove(request.key);
            downloadFlags.remove(request.key);

            // cancel load thread first
            for (int i = 0; i < MAX_LOAD_THREADS; i++) {
                if (loadThreads[i] != null) {
                    loadThreads[i].cancelIfCurrent(request.key);
                }
            }
        }
        processQueue();
    }

    // handle clear requests
    void clearQueue() {
        // Pending listeners are dropped without being called; workers still finish, and their
        // MSG_LOAD_FINISHED then finds no requests.
        pendingRequests.clear();
        queue.clear();
        downloadFlags.clear();

        for (int i = 0; i < MAX_LOAD_THREADS; i++) {
            if (loadThreads[i] != null) {
                loadThreads[i].cancelCurrent();
            }
        }
    }

    /**
     * Called when a download-only worker missed the cache; the listeners stay in pendingRequests
     * because no result was posted, and the key goes to the tail for a normal worker.
     */
    void markDownloading(String longKey) {
        downloadFlags.put(longKey, true);
        queue.add(longKey);
        processQueue();
    }

    void onLoadFinished(LoadResult result) {
        // Every listener for the key gets the path part of its key and the same bitmap, which may
        // be null; removing the key afterwards means a later request starts a fresh load.
        List<LoadRequest> requests = pendingRequests.get(result.key);
        if (requests != null) {
            for (LoadRequest request : requests) {
                if (request != null && request.callback != null) {
                    request.callback.onImageLoaded(getUrlFromKey(request.key), result.bitmap);
                }
            }
            pendingRequests.remove(result.key);
        }
        processQueue();
    }

    /**
     * Starts at most one task per call, for the head key only; each add, remove, finish or mark
     * event triggers one more call.
     */
    void processQueue() {
        if (queue.size() == 0) {
            return;
        }

        String longKey = queue.get(0);
        List<LoadRequest> requests = pendingRequests.get(longKey);
        // If the head key has no listeners left, it is dropped and an empty result is posted; that
        // message finds nothing to notify and calls processQueue again, moving on to the next key.
        if (requests == null || requests.size() == 0) {
            queue.remove(0);
            downloadFlags.remove(longKey);

            LoadResult result = new LoadResult();
            result.key = longKey;
            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FINISHED, result));
            return;
        }

        // The first request's source and options drive the load; other requests on the same key
        // receive the same bitmap.
        LoadRequest request = requests.get(0);
        boolean success = false;
        for (int i = 0; i < MAX_LOAD_THREADS; i++) {
            // Slots are scanned in index order; a missing or quit worker is replaced and started
            // before use.
            if (loadThreads[i] == null || loadThreads[i].isQuit()) {
                loadThreads[i] = new LoadThread(handler);
                // make thread 4 as download only thread
                if (i == MAX_LOAD_THREADS - 1) {
                    loadThreads[i].mType = LoadThread.TYPE_DOWNLOAD_ONLY;
                }
                loadThreads[i].start();
            }

            // A flagged key only gets here when slots 0 to 2 were all busy. For example, with
            // queue [A(flagged), B], A goes to the tail to give [B, A], and because B is unflagged
            // a retry message is posted, so B can use the download-only slot.
            if (downloadFlags.containsKey(longKey)
                    && loadThreads[i].mType == LoadThread.TYPE_DOWNLOAD_ONLY) {
                // change download only task to end of the queue
                queue.remove(0);
                queue.add(longKey);

                if (hasPendingTasks()) {
                    handler.sendEmptyMessage(MSG_PROCESS_QUEUE);
                }
                break;
            }

            // startTask returns false if the worker is busy, and the scan then moves to the next
            // slot.
            if (loadThreads[i].startTask(longKey, request.source, request.options)) {
                success = true;
                break;
            }
        }

        // If no worker accepted the key, it stays at the head for the next event.
        if (success) {
            downloadFlags.remove(longKey);
            queue.remove(0);
        }
    }

    // check whether the queue holds a task that is not marked for download
    boolean hasPendingTasks() {
        // Returns true only if some queued key is unflagged, because only such a key can use the
        // download-only slot; this stops retry messages that would just keep rotating flagged
        // keys.
        for (String key : queue) {
            if (!downloadFlags.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One caller's request: key is shared by every request for the same path and options, options
     * hold the decode settings, and source holds the request options.
     */
    static class LoadRequest {
        String key;
        ImageOptions.ImageOptionsBase options;
        LoadListener callback;
        RequestOptions source;
    }

    /**
     * bitmap is null when the load failed or the key had no listeners.
     */
    static class LoadResult {
        String key;
        Bitmap bitmap;
    }

    /**
     * Holds the loader weakly; once the loader has been collected, messages are dropped.
     */
    static class ImageLoaderHandler extends Handler {
        WeakReference<ImageLoader> ownerRef;

        public ImageLoaderHandler(ImageLoader owner, Looper looper) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageLoader owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case ImageLoader.MSG_ADD_REQUEST:
                    owner.addRequest((LoadRequest) msg.obj);
                    break;
                case ImageLoader.MSG_REMOVE_REQUEST:
                    owner.removeRequest((LoadRequest) msg.obj);
                    break;
                case ImageLoader.MSG_CLEAR_ALL:
                    owner.clearQueue();
                    break;
                case ImageLoader.MSG_LOAD_FINISHED:
                    owner.onLoadFinished((LoadResult) msg.obj);
                    break;
                case ImageLoader.MSG_MARK_DOWNLOAD:
                    owner.markDownloading((String) msg.obj);
                    break;
                case ImageLoader.MSG_PROCESS_QUEUE:
                    owner.processQueue();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    // load bitmap in other thread, can handle download requests
    static class LoadThread extends Thread implements NetworkCallback {
        /**
         * Worker thread that runs one key at a time: the handler thread assigns a task with
         * startTask, and the worker reports back by posting to the loader's handler.
         */
        static final String TAG = "ImageLoader.LoadThread";
        public static final int TYPE_NORMAL = 0;
        /**
         * A download-only worker never downloads; on a cache miss it hands the key back through
         * postMarkDownload.
         */
        public static final int TYPE_DOWNLOAD_ONLY = 1;
        public static final int TYPE_UNUSED = 2;

        boolean quit = false;
        /**
         * Guards both waits, the one for a new task and the one for a download to finish, with
         * their notifications.
         */
        final Object lock = new Object();
        Handler handler;

        // current task, all values are set to null if all is completed
        String currentKey;
        /**
         * Set under lock by startTask and cleared on this thread by finishTask or
         * postMarkDownload; a non-null currentKey means the worker is busy.
         */
        RequestOptions currentSource;
        ImageOptions.ImageOptionsBase currentOptions;
        boolean cancelled;

        /**
         * Written by the network callbacks and read by downloadAndWait once downloadFinished is
         * set.
         */
        boolean downloadSucceeded = false;
        boolean downloadFinished = false;
        /**
         * Set by processQueue before start(), so run() sees the final type.
         */
        int mType = TYPE_NORMAL;

        public LoadThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // loop the queue and process requests
            while (!quit) {
                if (currentKey != null) {
                    processTask();
                }
                // currentKey is checked under the same lock startTask uses to set it and notify,
                // so a task that arrives after processTask returns is not missed by wait().
                synchronized (lock) {
                    if (currentKey == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException exp) {
                            Logger.e(TAG, "interrupt when wait task");
                        }
                    }
                }
            }
        }

        // start a new task when previous task is finished and
        // order all threads to process the new task
        public boolean startTask(String longKey, RequestOptions source, ImageOptions.ImageOptionsBase options) {
            // Called from the handler thread; it refuses while a task is running and sets all
            // three fields before notify wakes the worker.
            if (currentKey != null) {
                return false;
            }

            // notify the waiting thread
            synchronized (lock) {
                currentSource = source;
                currentOptions = options;
                currentKey = longKey;
                lock.notify();
            }
            return true;
        }

        // wait the download result if the file has not exist locally
        Bitmap loadNetworkBitmap(String longKey) {
            // Blocks the worker until the download callback fires, then reads the image through
            // loadFromUrl again; returns null if the download failed.
            if (!downloadAndWait(longKey)) {
                return null;
            }
            return BitmapLoader.loadFromUrl(currentSource, getUrlFromKey(longKey));
        }

        // load bitmap with cache if the file has not exist locally
        Bitmap loadEncryptedNetworkBitmap(String longKey) {
            ImageOptions.EncryptedOptions encryptedOptions = (ImageOptions.EncryptedOptions) currentOptions;

            if (!downloadAndWait(longKey)) {
                return null;
            }
            return BitmapLoader.loadWithCache(currentSource, getUrlFromKey(longKey), encryptedOptions.key);
        }

        // download file and wait it's finished
        boolean downloadAndWait(String longKey) {
            synchronized (lock) {
                // The flag is reset before the download starts, so a completion from an earlier
                // download cannot end this wait.
                downloadFinished = false;
            }
            NetworkManager.getInstance().download(getUrlFromKey(longKey), currentSource, this);

            synchronized (lock) {
                try {
                    // The loop covers spurious wakeups, and it also covers a callback that fires
                    // before wait() begins, since the flag is then already true.
                    while (!downloadFinished) {
                        this.lock.wait();
                    }
                } catch (InterruptedException exp) {
                    Logger.e(TAG, "interrupt when download file");
                }
            }
            return downloadSucceeded;
        }

        // main task processor
        void processTask() {
            // Picks a loader by key prefix and casts currentOptions to the type that branch
            // expects; every branch ends in finishTask or postMarkDownload, which frees the
            // worker.
            String file;
            if (currentKey.startsWith("assets://")) {
                // load from the assets folder
                file = getUrlFromKey(currentKey).substring("assets://".length());
                Bitmap bitmap = BitmapLoader.loadFromAssets(file, (ImageOptions.AssetOptions) currentOptions);
                finishTask(bitmap);
            } else if (currentKey.startsWith("video://")) {
                file = getUrlFromKey(currentKey).substring("video://".length());
                Bitmap bitmap = BitmapLoader.loadVideoThumbnail(file, (ImageOptions.SizeOptions) currentOptions);
                finishTask(bitmap);
            } else if (currentKey.startsWith("file://")) {
                // load from a plain file
                file = getUrlFromKey(currentKey).substring("file://".length());
                Bitmap bitmap = BitmapLoader.loadFromFile(file, (ImageOptions.SizeOptions) currentOptions);
                finishTask(bitmap);
            } else if (currentKey.startsWith("encpic://")) {
                // load an encrypted image
                String url = currentKey.substring("encpic://".length());
                ImageOptions.EncryptedOptions options = (ImageOptions.EncryptedOptions) currentOptions;
                Bitmap bitmap;

                bitmap = BitmapLoader.loadWithCache(currentSource, getUrlFromKey(url), options.key);
                if (bitmap != null) {
                    finishTask(bitmap);    // already in the cache
                } else if (mType != TYPE_DOWNLOAD_ONLY) {
                    finishTask(loadEncryptedNetworkBitmap(url));  // load in the current thread
                } else {
                    postMarkDownload(currentKey);  // requeue to be downloaded later
                }
            } else if (currentKey.startsWith("http://")
                    || currentKey.startsWith("https://")) {
                // load from cache or download first
                Bitmap bitmap = BitmapLoader.loadFromUrl(currentSource, getUrlFromKey(currentKey));

                if (bitmap != null) {
                    finishTask(bitmap);
                } else if (mType != TYPE_DOWNLOAD_ONLY) {
                    finishTask(loadNetworkBitmap(currentKey));  // load in the current thread
                } else {
                    postMarkDownload(currentKey);
                }
            } else {
                // Unknown prefixes still post a null result, so the listeners waiting on the key
                // are called.
                Logger.e(TAG, "invalid longKey: " + currentKey);
                finishTask(null);
            }
        }

        // hand the task back to the loader queue to be downloaded later
        void postMarkDownload(String longKey) {
            // Frees the worker without posting a result, so the listeners stay pending and
            // markDownloading queues the key again.
            handler.sendMessage(handler.obtainMessage(MSG_MARK_DOWNLOAD, longKey));
            currentSource = null;
            currentOptions = null;
            currentKey = null;
        }

        // mark this task is finished, and prepare to process next task
        void finishTask(Bitmap bitmap) {
            // The bitmap is cached in AppCore under the path, source and options before the result
            // is posted; a null bitmap is not cached.
            if (bitmap != null) {
                AppCore app = AppCore.getInstance();
                app.putBitmap(getUrlFromKey(currentKey), currentSource, currentOptions, bitmap);
            }

            LoadResult result = new LoadResult();
            // The key is captured in the result before the fields are cleared below.
            result.key = currentKey;
            result.bitmap = bitmap;
            handler.sendMessage(handler.obtainMessage(MSG_LOAD_FINISHED, result));
            currentSource = null;
            currentOptions = null;
            currentKey = null;
        }

        public boolean isQuit() {
            return quit;
        }

        /**
         * Only a network key has a download that cancelDownload can stop; for other prefixes it
         * returns without doing anything.
         */
        public void cancelIfCurrent(String longKey) {
            if (currentKey != null && currentKey.equals(longKey)) {
                cancelled = true;
                cancelDownload();
            }
        }

        public void cancelCurrent() {
            cancelled = true;
            cancelDownload();
        }

        void cancelDownload() {
            if (currentKey == null) {
                return;
            }

            String url;
            // http keys pass through whole and getUrlFromKey trims the suffix; encpic keys lose
            // their prefix first.
            if (currentKey.startsWith("http://")
                    || currentKey.startsWith("https://")) {
                url = currentKey;
            } else if (currentKey.startsWith("encpic://")) {
                url = currentKey.substring("encpic://".length());
            } else {
                return;
            }
            NetworkManager.getInstance().cancel(getUrlFromKey(url), this);
        }

        @Override
        public void onProgress(float v) {

        }

        @Override
        public void onResult(String s, String s1) {
            // The success flag is set before the locked block, so downloadAndWait sees it once
            // downloadFinished wakes it.
            downloadSucceeded = true;
            synchronized (this.lock) {
                downloadFinished = true;
                this.lock.notifyAll();
            }
        }

        @Override
        public void onError(String s) {
            // Sets failure the same way, so loadNetworkBitmap and loadEncryptedNetworkBitmap
            // return null.
            downloadSucceeded = false;
            synchronized (this.lock) {
                downloadFinished = true;
                this.lock.notifyAll();
            }
        }
    }
}
