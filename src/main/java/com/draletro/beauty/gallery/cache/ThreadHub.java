/*
 * Lazily built, process-wide holder of the media worker service, the gallery handler threads, and
 * a GalleryBitmapCache bound to the decode thread's looper. acquire and release keep a reference
 * count. Only release(true) with the count at zero tears everything down, after which the next
 * accessor call builds a fresh set.
 */
package com.draletro.beauty.gallery.cache;

public final class ThreadHub {
    MediaQueryService workers;
    GalleryHandlerThreads looperThread;
    GalleryBitmapCache handler;
    static ThreadHub instance;
    static int refCount;

    static ThreadHub getHolder(){
        if (instance == null) {
            instance = new ThreadHub();
        }
        return instance;
    }

    ThreadHub() {
        if (workers == null) {
            workers = new MediaQueryService();
        }
        if (looperThread == null) {
            looperThread = new GalleryHandlerThreads();
        }
        if (handler == null) {
            handler = new GalleryBitmapCache(looperThread.getDecodeHandler().getLooper());
        }
    }

    public static GalleryBitmapCache getHandler() {
        return getHolder().handler;
    }

    public static MediaQueryService getWorkers() {
        return getHolder().workers;
    }

    public static GalleryHandlerThreads getThread() {
        return getHolder().looperThread;
    }

    public static void acquire() {
        synchronized (ThreadHub.class) {
            refCount ++;
        }
    }

    /**
     * The count never drops below zero, and release(false) only decrements, so resources stay
     * alive even when no holder remains.
     */
    public static void release(boolean force) {
        synchronized (ThreadHub.class) {
            if (refCount > 0) {
                refCount--;
            }

            if (force && refCount == 0) {
                destroy();
            }
        }
    }

    /**
     * Every getHolder call here returns the current instance; clearing instance last lets the next
     * accessor construct new threads and a new handler.
     */
    static void destroy() {
        getHolder().workers = null;
        if (getHolder().handler != null) {
            getHolder().handler.release();
            getHolder().handler = null;
        }
        getHolder().looperThread.quit();
        getHolder().looperThread = null;
        instance = null;
    }
}
