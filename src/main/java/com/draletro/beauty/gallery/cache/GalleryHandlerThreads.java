/*
 * Owns three background HandlerThreads and hands out Android Handlers for them and for the main
 * looper: a decode thread at background priority, a query thread, and a third thread whose
 * priority can be changed at run time. Handlers are created lazily on first use, and the post
 * methods drop null work with a log. Decode work can be paused, which also clears what is already
 * queued, and quit stops the threads.
 */
package com.draletro.beauty.gallery.cache;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.lemon.faceu.sdk.utils.Logger;

public final class GalleryHandlerThreads {
    static final String TAG = "GalleryHandlerThread";
    HandlerThread decodeThread;
    RunnableHandler decodeHandler;
    HandlerThread queryThread;
    RunnableHandler queryHandler;

    HandlerThread afterTakePicThread;
    RunnableHandler afterTakePicHandler;

    RunnableHandler mainHandler;

    /**
     * Read by postToDecode and written by pauseLoading and resumeLoading; volatile makes each
     * write visible to other threads at once.
     */
    volatile boolean loadingPaused = false;

    public GalleryHandlerThreads() {
        Logger.d(TAG, "galleryhandlerthread init");
        decodeThread = new HandlerThread("gallery_decode", Process.THREAD_PRIORITY_BACKGROUND);
        decodeHandler = null;
        decodeThread.start();
        queryThread = new HandlerThread("gallery_query", 1);
        queryHandler = null;
        queryThread.start();

        afterTakePicThread = new HandlerThread("gallery_after_takepic", Process.THREAD_PRIORITY_DEFAULT);
        afterTakePicHandler = null;
        afterTakePicThread.start();
    }

    public RunnableHandler getDecodeHandler() {
        // After quit decodeThread is null, so this returns null and the decode methods log and
        // return instead of posting.
        if (null == decodeHandler && null != decodeThread) {
            decodeHandler = new RunnableHandler(decodeThread.getLooper());
        }
        return decodeHandler;
    }

    public void setAfterTakePicPriority(int priority) {
        Process.setThreadPriority(afterTakePicThread.getThreadId(), priority);
    }

    public RunnableHandler getQueryHandler() {
        if (null == queryHandler) {
            // getLooper waits until the started thread has prepared its looper, so the first call
            // may block briefly.
            queryHandler = new RunnableHandler(queryThread.getLooper());
        }
        return queryHandler;
    }

    public RunnableHandler getMainHandler() {
        if (null == mainHandler) {
            mainHandler = new RunnableHandler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void postTask(Runnable r) {
        if (null == r) {
            Logger.e(TAG, "postToQueryWorker runnable is null");
            return;
        }
        getQueryHandler().post(r);
    }

    public void postToDecode(Runnable runnable) {
        if (runnable == null) {
            Logger.e(TAG, "postToDecodeWorker runnable is null");
            return;
        }
        // While paused the work is dropped outright, not kept for resumeLoading.
        if (loadingPaused) {
            Logger.d(TAG, "loading paused, drop decode work");
            return;
        }

        RunnableHandler handler = getDecodeHandler();
        if (handler == null) {
            Logger.e(TAG, "post to decode worker, but decode handler is null");
            return;
        }
        handler.post(runnable);
    }

    /**
     * Unlike postToDecode, this ignores loadingPaused; the result of RunnableHandler.postRunnable
     * is only logged.
     */
    public void postAtFrontOfDecodeQueue(Runnable runnable) {
        if (runnable == null) {
            Logger.e(TAG, "postAtFrontOfQueue, runnable is null");
            return;
        }

        RunnableHandler decodeHandler = getDecodeHandler();
        if (decodeHandler == null) {
            Logger.e(TAG, "post at front of queue, but decode handler is null");
            return;
        }
        boolean result = decodeHandler.postRunnable(runnable);
        Logger.trace(TAG, "postAtFrontOfQueue:[%b]", result);
    }

    public void removeAllDecodeCallbacks() {
        RunnableHandler decodeHandler = getDecodeHandler();
        if (decodeHandler == null) {
            Logger.e(TAG, "remove all work handler callbacks, but decode handler is null");
            return;
        }
        // A null token removes every pending callback and message on the decode queue.
        decodeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Drops the pending decode work; until resumeLoading, new decode work is dropped too.
     */
    public void pauseLoading() {
        loadingPaused = true;
        removeAllDecodeCallbacks();
    }

    public void resumeLoading() {
        // Only new work is accepted again; work dropped while paused is not restored.
        loadingPaused = false;
    }

    public void removeCallbacks(Runnable r) {
        RunnableHandler decodeHandler = getDecodeHandler();
        if (decodeHandler == null) {
            Logger.e(TAG, "remove work handler callbacks, but decode handler is null");
            return;
        }
        // Acts on the decode queue only, not on the query or main queue.
        decodeHandler.removeCallbacks(r);
    }

    public void postToMain(Runnable runnable) {
        if (runnable == null) {
            Logger.e(TAG, "postToMainThread, runnable is null");
            return;
        }

        getMainHandler().post(runnable);
    }

    public void postToMainDelayed(Runnable runnable, int delay) {
        if (runnable == null) {
            Logger.e(TAG, "postToMainThreadDelayed, runnable is null");
            return;
        }

        // A negative delay is clamped to 0, so the work runs as soon as the main queue reaches it.
        if (delay < 0) {
            delay = 0;
        }

        getMainHandler().postDelayed(runnable, delay);
    }

    public void removeAllMainCallbacks() {
        getMainHandler().removeCallbacksAndMessages(null);
    }

    /**
     * HandlerThread.quit discards work still queued. The main handler is kept, so postToMain still
     * works after quit.
     */
    public void quit() {
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        decodeHandler = null;
        if (queryThread != null) {
            queryThread.quit();
            queryThread = null;
        }
        queryHandler = null;

        if (afterTakePicThread != null) {
            afterTakePicThread.quit();
            afterTakePicThread = null;
        }
        afterTakePicHandler = null;
    }
}
