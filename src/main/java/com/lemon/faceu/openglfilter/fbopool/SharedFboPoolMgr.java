/*
 * Shares FboPool instances by calling thread and by size, and counts how many callers hold each
 * one. obtain finds or creates a pool under the thread id and a key packed from width and height,
 * then increments its count. recycle decrements the count and releases the pool when it reaches
 * zero. releaseAll drops the calling thread's pools and destroy drops those of every thread, both
 * ignoring counts. Every public method is synchronized on the single instance.
 */
package com.lemon.faceu.openglfilter.fbopool;

import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class SharedFboPoolMgr {
    private static final String TAG = "SharedFboPoolMgr";
    /**
     * Created lazily by getInstance, which is synchronized on the class.
     */
    private static SharedFboPoolMgr instance;
    // thread id -> (width << 16 | height) -> (pool, reference count)
    private LongSparseArray<SparseArray<Pair<FboPool, AtomicInteger>>> poolsByThread = new LongSparseArray<>();

    public synchronized static SharedFboPoolMgr getInstance() {
        if (null == instance) {
            instance = new SharedFboPoolMgr();
        }
        return instance;
    }

    private SharedFboPoolMgr() {

    }

    /**
     * Returns null for a zero width or height, so callers must handle getting no pool.
     */
    public synchronized FboPool obtain(int width, int height) {
        if (width == 0 || height == 0) {
            return null;
        }
        // Width takes the upper 16 bits and height the lower 16; for example, 1280x720 gives
        // 1280*65536 + 720 = 83886800.
        int key = (width << 16) | height;
        long threadId = Thread.currentThread().getId();
        SparseArray<Pair<FboPool, AtomicInteger>> pools = poolsByThread.get(threadId);
        if (null == pools) {
            pools = new SparseArray<>();
            poolsByThread.put(threadId, pools);
        }

        Pair<FboPool, AtomicInteger> poolPair = pools.get(key);
        if (null == poolPair) {
            poolPair = new Pair<>(new FboPool(width, height), new AtomicInteger(0));
            pools.put(key, poolPair);
        }
        // The count starts at 0 and each obtain adds one, the first included.
        poolPair.second.incrementAndGet();
        return poolPair.first;
    }

    /**
     * The lookup uses the calling thread's id, so recycle must run on the thread that obtained the
     * pool; otherwise no entry matches and nothing is released.
     */
    public synchronized void recycle (FboPool fboPool) {
        if (null == fboPool) {
            return;
        }
        int key = (fboPool.getWidth() << 16) | fboPool.getHeight();
        long threadId = Thread.currentThread().getId();
        SparseArray<Pair<FboPool, AtomicInteger>> pools = poolsByThread.get(threadId);
        if (null == pools) {
            pools = new SparseArray<>();
            poolsByThread.put(threadId, pools);
        }
        Pair<FboPool, AtomicInteger> poolPair = pools.get(key);
        // A pool with no entry here is left alone. When the count reaches zero, the GL objects are
        // deleted and the entry removed, so a later obtain builds a fresh pool.
        if (null != poolPair && poolPair.second.decrementAndGet() <= 0) {
            fboPool.release();
            pools.remove(key);
            Logger.i(TAG, "releaseFboPool: " + fboPool);
        }

    }

    public synchronized void releaseAll() {
        long threadId = Thread.currentThread().getId();
        SparseArray<Pair<FboPool, AtomicInteger>> poolsArray =  poolsByThread.get(threadId);
        if (null != poolsArray) {
            int poolsSize = poolsArray.size();
            for (int i = 0; i < poolsSize; i ++) {
                int key = poolsArray.keyAt(i);
                Pair<FboPool, AtomicInteger> pair = poolsArray.get(key);
                // Each pool is released whatever its reference count.
                pair.first.release();
            }
            poolsArray.clear();
            poolsByThread.remove(threadId);
        }
    }

    public synchronized void destroy() {
        int size = poolsByThread.size();
        for (int i = 0; i < size; i++) {
            // Walks each thread's map in turn, and every GL delete runs on the calling thread.
            SparseArray<Pair<FboPool, AtomicInteger>> poolsArray = poolsByThread.get(poolsByThread.keyAt(i));
            int poolsSize = poolsArray.size();
            for (int j = 0; j < poolsSize; j++) {
                Pair<FboPool, AtomicInteger> pair = poolsArray.get(poolsArray.keyAt(j));
                pair.first.release();
            }
        }
        poolsByThread.clear();
    }
}
