/*
 * Supplies gallery bitmaps along two paths. Thumbnail requests from enqueue are posted to a
 * Handler on the given Looper and deduplicated by path in pendingPaths. They are queued as
 * DecodeTask objects in pendingTasks and decoded one at a time under the decoding flag, each
 * result landing in thumbCache, where getCachedBitmap and registered listeners can reach it.
 * decodeBitmap instead returns an RxJava chain that checks mediaCache memory first and decodes
 * through MediaThumbnails only on a miss. handleRequest, processNext and runTask are reached from
 * handler messages, so the queue bookkeeping runs on that Looper's thread.
 */
package com.draletro.beauty.gallery.cache;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.gallery.GalleryKeys;
import com.draletro.beauty.gallery.bitmap.GalleryBitmapUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public final class GalleryBitmapCache {

    static final String TAG = "CacheService";
    GalleryCache mediaCache;
    CacheMessageHandler handler;
    /**
     * True from the moment a task is dispatched until runTask finishes it; processNext will not
     * start another task while it is set.
     */
    volatile boolean decoding = false;
    GalleryCache thumbCache = new GalleryCache(THUMB_CACHE_SIZE, GalleryKeys.FILES_DIR + THUMB_DIR);
    /**
     * Paths queued or in progress, used to skip a second request for the same path. A path leaves
     * when its task decodes, when it is cancelled, or when processNext finds no tasks and clears
     * the list.
     */
    SynchronizedLinkedList<String> pendingPaths = new SynchronizedLinkedList<>();
    /**
     * Tasks waiting to run; processNext takes them from the front.
     */
    SynchronizedLinkedList<DecodeTask> pendingTasks = new SynchronizedLinkedList<>();

    static final String THUMB_DIR = "gallery-thumb";

    static final String MEDIA_DIR = "gallery";
    static final int THUMB_CACHE_SIZE = 50;
    static final int MEDIA_CACHE_SIZE = 10;
    static final int MSG_ADD_REQUEST = 1;
    static final int MSG_DECODE_TASK = 2;
    /**
     * Trimming starts once the pending count exceeds this: with 61 paths pending, a new request
     * first drops the oldest path and task, leaving 61 after it is added.
     */
    static final int MAX_PENDING_REQUESTS = 60;

    public GalleryBitmapCache(Looper looper) {
        this.mediaCache = new GalleryCache(MEDIA_CACHE_SIZE, GalleryKeys.FILES_DIR + MEDIA_DIR);
        this.handler = new CacheMessageHandler(looper, this);
    }

    /**
     * Holds the cache only weakly, so queued messages do not keep it reachable; once it has been
     * collected, incoming messages are ignored.
     */
    static class CacheMessageHandler extends Handler {
        WeakReference<GalleryBitmapCache> owner;

        public CacheMessageHandler(Looper looper, GalleryBitmapCache galleryBitmapCache) {
            super(looper);
            this.owner = new WeakReference<>(galleryBitmapCache);
        }

        @Override
        public void handleMessage(Message message) {
            GalleryBitmapCache galleryBitmapCache = this.owner.get();
            if (galleryBitmapCache == null) {
                return;
            }
            switch (message.what) {
                case MSG_ADD_REQUEST:
                    galleryBitmapCache.handleRequest((DecodeRequest) message.obj);
                    return;
                case MSG_DECODE_TASK:
                    galleryBitmapCache.runTask((DecodeTask) message.obj);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Deferred, so the memory lookup happens at subscription rather than when the chain is built.
     * A missing or recycled bitmap completes empty, which lets the next source in a concat run,
     * and the filter repeats the recycle check at emission time.
     */
    private Observable<Bitmap> memoryCacheObservable(final GalleryItems.GalleryItem galleryItem) {
        return Observable.defer(new Callable<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() throws Exception {
                Bitmap bitmap = GalleryBitmapCache.this.mediaCache.getBitmap(galleryItem.getFilePath());
                if (bitmap != null && !bitmap.isRecycled()) {
                    return Observable.just(bitmap).filter(new Predicate<Bitmap>() {
                        @Override
                        public boolean test(Bitmap bitmap2) throws Exception {
                            return !bitmap2.isRecycled();
                        }
                    });
                }
                return Observable.empty();
            }
        });
    }

    /**
     * Has the same shape for mediaCache's disk copy, looked up by the filePath field. A hit is
     * also put into mediaCache memory under getFilePath with the item's type.
     */
    private Observable<Bitmap> mediaCacheObservable(final GalleryItems.GalleryItem galleryItem) {
        return Observable.defer(new Callable<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() throws Exception {
                Bitmap diskBitmap = GalleryBitmapCache.this.mediaCache.loadDiskBitmap(galleryItem.filePath);
                if (diskBitmap != null && !diskBitmap.isRecycled()) {
                    return Observable.just(diskBitmap).filter(new Predicate<Bitmap>() {
                        @Override
                        public boolean test(Bitmap bitmap) throws Exception {
                            return !bitmap.isRecycled();
                        }
                    }).doOnNext(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            GalleryBitmapCache.this.mediaCache.putBitmap(galleryItem.getFilePath(), bitmap, galleryItem.getType());
                        }
                    });
                }
                return Observable.empty();
            }
        });
    }

    /**
     * For items of type 2, the type VideoMediaQuery reports, the thumbnail is rescaled to the size
     * computeFitSize gives for the screen. The unscaled bitmap is recycled only when
     * createScaledBitmap returned a different object, since it can return the source itself. An
     * OutOfMemoryError becomes a RuntimeException, which defer delivers as onError, and a usable
     * result is stored in mediaCache memory as it passes.
     */
    private Observable<Bitmap> decodeObservable(final GalleryItems.GalleryItem galleryItem) {
        return Observable.defer(new Callable<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() throws Exception {
                Bitmap thumbnail;
                try {
                    thumbnail = MediaThumbnails.loadThumbnailByType(galleryItem.mediaId, galleryItem.getType(), galleryItem.getFilePath());
                    if (thumbnail != null && galleryItem.getType() == 2) {
                        PointF fitSize = GalleryBitmapUtil.computeFitSize(MiscUtil.getScreenWidth(), MiscUtil.getScreenHeight(), thumbnail.getWidth(), thumbnail.getHeight());
                        Bitmap bitmap = thumbnail;
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, (int) fitSize.x, (int) fitSize.y, true);
                        if (bitmap != thumbnail) {
                            bitmap.recycle();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Logger.e(GalleryBitmapCache.TAG, "failded to getGalleryBitmapFromMediaData, with error:", e);
                    throw new RuntimeException("oom happended");
                }
                if (thumbnail != null && !thumbnail.isRecycled()) {
                    return Observable.just(thumbnail).filter(new Predicate<Bitmap>() {
                        @Override
                        public boolean test(Bitmap bitmap2) throws Exception {
                            return !bitmap2.isRecycled();
                        }
                    }).doOnNext(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap2) throws Exception {
                            GalleryBitmapCache.this.mediaCache.putBitmap(galleryItem.getFilePath(), bitmap2, galleryItem.getType());
                        }
                    });
                }
                return Observable.empty();
            }
        });
    }

    /**
     * Returns null for an empty path. Otherwise the request is posted at the front of the handler
     * queue, so the latest enqueue is handled before earlier requests still waiting as messages.
     * The request is returned as the handle that cancel takes.
     */
    public DecodeRequest enqueue(String path, int type, String key, long id) {
        if (StringUtils.isNullOrEmpty(path)) {
            Logger.w(TAG, "file path is null");
            return null;
        }
        DecodeRequest request = new DecodeRequest(path, type, key, id);
        this.handler.sendMessageAtFrontOfQueue(this.handler.obtainMessage(MSG_ADD_REQUEST, request));
        return request;
    }

    public static class DecodeRequest {
        String path;
        int type;
        String key;
        long id;

        public DecodeRequest(String path, int type, String key, long id) {
            this.path = path;
            this.type = type;
            this.key = key;
            this.id = id;
        }
    }

    /**
     * A path already pending is not queued twice, but the call still goes on to processNext so an
     * idle queue keeps moving.
     */
    void handleRequest(DecodeRequest decodeRequest) {
        if (this.pendingPaths.containsItem(decodeRequest.path)) {
            processNext();
            return;
        }
        // Drop the oldest queued work once the queue grows too long.
        if (this.pendingPaths.size() > MAX_PENDING_REQUESTS) {
            if (!this.pendingPaths.isEmpty()) {
                this.pendingPaths.removeFirstItem();
            }
            if (!this.pendingTasks.isEmpty()) {
                this.pendingTasks.removeFirstItem();
            }
        }
        this.pendingPaths.add(decodeRequest.path);
        this.pendingTasks.add(new DecodeTask(decodeRequest.path, decodeRequest.type, decodeRequest.key, decodeRequest.id));
        processNext();
    }

    /**
     * Consults only thumbCache memory, never the disk or a decode; a miss returns null without
     * queuing anything.
     */
    public Bitmap getCachedBitmap(String path) {
        if (StringUtils.isNullOrEmpty(path)) {
            Logger.w(TAG, "file path is null");
            return null;
        }
        Bitmap bitmap = this.thumbCache.getBitmap(path);
        if (bitmap != null) {
            Logger.d(TAG, "get bitmap from cache: %s", path);
            return bitmap;
        }
        return null;
    }

    // Decodes one queued task at a time; flushes the thumbnail cache once the queue is empty.
    void processNext() {
        // While a task is in flight this does nothing; runTask calls back here when the task
        // finishes, and the queue resumes then.
        if (this.decoding) {
            Logger.w(TAG, "is decoding now, wait a minute");
        } else if (this.pendingTasks == null || this.pendingTasks.size() <= 0) {
            this.pendingPaths.clear();
            this.thumbCache.syncDisk();
        } else {
            // Set before the decode message is posted, so a request handled in the meantime sees
            // the busy flag.
            this.decoding = true;
            dispatchTask(this.pendingTasks.takeFirst());
        }
    }

    /**
     * A null task clears the flag and moves on to the next one. Otherwise the decode is posted at
     * the front of the queue, ahead of add requests still waiting.
     */
    void dispatchTask(DecodeTask decodeTask) {
        if (decodeTask == null) {
            Logger.e(TAG, "obj is null");
            this.decoding = false;
            processNext();
            return;
        }
        this.handler.sendMessageAtFrontOfQueue(this.handler.obtainMessage(MSG_DECODE_TASK, decodeTask));
    }

    /**
     * Decodes on the handler thread, then clears the flag and starts the next task.
     */
    void runTask(DecodeTask decodeTask) {
        decodeTask.decode();
        this.decoding = false;
        processNext();
    }

    public void release() {
        this.thumbCache.release();
    }

    public void setListener(String path, GalleryCache.BitmapLoadListener bitmapLoadListener) {
        this.thumbCache.setListener(path, bitmapLoadListener);
    }

    /**
     * concat subscribes to decodeObservable only after the memory source completes empty, and
     * firstElement stops after one bitmap, so a memory hit never triggers a decode; a decode error
     * reaches the subscriber.
     */
    public Observable<Bitmap> decodeBitmap(final GalleryItems.GalleryItem galleryItem) {
        return Observable.concat(memoryCacheObservable(galleryItem), decodeObservable(galleryItem)).firstElement().toObservable();
    }

    /**
     * Removes only add requests not yet handled; tasks already in pendingTasks and a decode
     * message already posted remain.
     */
    public void cancelAll() {
        this.handler.removeMessages(MSG_ADD_REQUEST);
    }

    /**
     * Removes the request's add message, then its task and path from the pending lists. The fresh
     * DecodeTask is built from the request's path, the only field its equals compares.
     */
    public void cancel(DecodeRequest decodeRequest) {
        if (decodeRequest == null) {
            return;
        }
        this.handler.removeMessages(MSG_ADD_REQUEST, decodeRequest);
        DecodeTask task = new DecodeTask(decodeRequest.path, decodeRequest.type, decodeRequest.key, decodeRequest.id);
        this.handler.removeMessages(MSG_DECODE_TASK, task);
        this.pendingTasks.removeItem(task);
        this.pendingPaths.removeItem(decodeRequest.path);
    }

    /**
     * One thumbnail job: key names the disk entry, while path names the memory entry and the
     * pending path; cacheType is passed to thumbCache.putBitmap.
     */
    class DecodeTask {
        Bitmap bitmap;
        String path;
        long id;
        String key;
        int cacheType;
        int type;

        /**
         * Defaults cacheType to the same 12288 that decode passes to MediaThumbnails.
         */
        public DecodeTask(String path, int type, String key, long id) {
            this(path, type, key, id, 12288);
        }

        public DecodeTask(String path, int type, String key, long id, int cacheType) {
            this.path = path;
            this.id = id;
            this.key = key;
            this.cacheType = cacheType;
            this.type = type;
        }

        /**
         * Tries thumbCache's disk copy under key first, and only on a miss asks MediaThumbnails,
         * writing any new bitmap back to disk. The path leaves pendingPaths whether or not a
         * bitmap was made, so a failed path can be requested again. A success goes into thumbCache
         * memory under path, and the field is then cleared so the task no longer holds the bitmap.
         */
        public void decode() {
            this.bitmap = GalleryBitmapCache.this.thumbCache.loadDiskBitmap(this.key);
            if (this.bitmap != null) {
                Logger.i(GalleryBitmapCache.TAG, "get bmp from disk cache ok, filePath[%s]", this.path);
            } else {
                this.bitmap = MediaThumbnails.getThumbnail(this.id, this.type, this.path, this.key, 12288);
                if (this.bitmap != null) {
                    GalleryBitmapCache.this.thumbCache.putDiskBitmap(this.key, this.bitmap);
                }
            }
            GalleryBitmapCache.this.pendingPaths.removeItem(this.path);
            Logger.d(GalleryBitmapCache.TAG, "remove mFilePathInService at position 0 : now position:[%d]", Integer.valueOf(GalleryBitmapCache.this.pendingPaths.size()));
            if (this.bitmap == null) {
                Logger.e(GalleryBitmapCache.TAG, "decode file failed, %s ", this.path);
                return;
            }
            GalleryBitmapCache.this.thumbCache.putBitmap(this.path, this.bitmap, this.cacheType);
            this.bitmap = null;
        }

        /**
         * Compares only path, reading this task's null path as an empty string.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            }
            if (o instanceof DecodeTask) {
                return StringUtils.nullToEmpty(this.path).equals(((DecodeTask) o).path);
            }
            return false;
        }

        /**
         * Hashes the same null-as-empty path that equals compares, keeping the two consistent.
         */
        @Override
        public int hashCode() {
            return StringUtils.nullToEmpty(this.path).hashCode();
        }
    }
}
