/*
 * Serves reads from an in-memory LruCache and applies writes there at once, while queuing one
 * write operation per key for a CacheWriter to perform later. The queue is drained on a looper
 * timer after a delay, at once when it passes its limit, or at once when a read misses or a caller
 * forces it, as CachePatcher does before reloading the config store. The object's monitor guards
 * the queue, and a second timer on the main looper bounds how long a non-forced drain may run.
 */
package com.lemon.faceu.common.storage2;

import android.os.Looper;
import android.util.LruCache;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.TickTimer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 具有写入缓冲功能的强一致LRU Cache
 */
public class WriteBackCache<K, V> {
    /**
     * Insertion-ordered; putting a key that is already queued replaces its operation but keeps the
     * key's first position, so only the latest change per key is written.
     */
    final LinkedHashMap<K, WriteOperation<K, V>> mPendingOps = new LinkedHashMap<>();
    /**
     * Holds wrapped values, so a deletion is cached as a holder of null and get answers it without
     * a flush.
     */
    final LruCache<K, ValueHolder<V>> mMem;
    final long mMaxPending;
    final long mWriteDelay;
    final long mFlushDelay;
    final CacheWriter<K, V> mWriter;
    final TickTimer mWriteHandler;
    final TickTimer mFlushHandler;

    static final String TAG = "DWCache";
    static final int defaultLimit = 40;
    static final long defaultWriteDelay = 20 * 1000;
    static final long defaultFlushDelay = 20 * 1000;

    /**
     * size is the LruCache capacity and must be positive; delays of zero or less fall back to
     * 20000 ms, and limit is taken as given.
     */
    public WriteBackCache(CacheWriter<K, V> writer, Looper looper, int size, int limit, long wDelay, long fDelay) {
        if (null == writer) {
            throw new IllegalArgumentException("arg mWriter can not be null!");
        }

        if (null == looper) {
            throw new IllegalArgumentException("arg looper can not be null!");
        }

        if (size <= 0) {
            throw new IllegalArgumentException("arg size can not be <= 0!");
        }

        this.mWriter = writer;
        this.mMem = new LruCache<>(size);
        this.mMaxPending = limit;
        this.mWriteDelay = wDelay > 0 ? wDelay : defaultWriteDelay;
        this.mFlushDelay = fDelay > 0 ? fDelay : defaultFlushDelay;

        this.mWriteHandler = new TickTimer(looper, new TickTimer.TickListener() {
            @Override
            public void onTick() {
                long startAppendTime = System.currentTimeMillis();
                flushPending(false);
                long takeTime = System.currentTimeMillis() - startAppendTime;
                Logger.i(TAG, "appendAll takes: " + takeTime + " ms");
            }
        });

        // Only sets canFlush, which ends a non-forced drain loop after mFlushDelay.
        this.mFlushHandler = new TickTimer(Looper.getMainLooper(), new TickTimer.TickListener() {
            @Override
            public void onTick() {
                canFlush = true;
            }
        });
    }

    public WriteBackCache(CacheWriter<K, V> writer, Looper looper, int size) {
        this(writer, looper, size, defaultLimit, defaultWriteDelay, defaultFlushDelay);
    }

    /**
     * A miss writes every queued operation out before returning null, unless the writer is not
     * writable, so the backing store then holds all queued changes.
     */
    public V get(K k) {
        if (k == null) {
            throw new NullPointerException("key == null");
        }

        ValueHolder<V> holder = mMem.get(k);
        if (null != holder) {
            return holder.value;
        }

        flushPending(true);
        return null;
    }

    public boolean put(K k, V v) {
        if (k == null) {
            throw new NullPointerException("key == null");
        }

        ValueHolder<V> holder = mMem.get(k);
        ValueHolder<V> curHolder = new ValueHolder<>(v);

        // 判断是否内容有变化
        if (curHolder.equals(holder)) {
            // Equal holders, including null replaced by null, mean no change: nothing is cached or
            // queued.
            return false;
        }

        mMem.put(k, curHolder);

        WriteOperation<K, V> operation = new WriteOperation<>();
        operation.key = k;
        operation.values = v;
        // Storing null is how a key is deleted; remove relies on this.
        operation.type = v == null ? WriteOperation.TYPE_DELETE : WriteOperation.TYPE_PUT;
        enqueue(k, operation);

        return true;
    }

    public boolean remove(K k) {
        if (k == null) {
            throw new NullPointerException("key == null");
        }

        // Only a cached non-null value can be removed; otherwise false is returned, and a cache
        // miss here also forces a flush through get.
        if (get(k) != null) {
            return put(k, null);
        }

        return false;
    }

    /**
     * Queued operations are dropped without being written, and both timers are stopped.
     */
    public void clear() {
        synchronized (this) {
            mMem.evictAll();
            this.mPendingOps.clear();

            mWriteHandler.stopTimer();
            mFlushHandler.stopTimer();
            canFlush = true;
        }
    }

    /**
     * Volatile because the main-looper flush timer sets it while another thread may be running the
     * drain loop.
     */
    volatile boolean canFlush = false;

    /**
     * 将内存中的数据flush到磁盘中
     *
     * @param force     True to indicate that flush all pending operation once.
     *                  otherwise use flushDelay to limit the time spent flushing.
     */
    public void flushPending(boolean force) {
        Logger.logFormat(TAG, "appendAll force: %b, tid: %d, mOperMap size: %d",
                force, Thread.currentThread().getId(), mPendingOps.size());

        synchronized (this) {
            if (mPendingOps.isEmpty()) {
                return;
            }

            // When the writer is not writable the operations stay queued for a later flush.
            if (!mWriter.isWritable()) {
                return;
            }

            Iterator<Map.Entry<K, WriteOperation<K, V>>> iterator = mPendingOps.entrySet().iterator();
            try {
            if (force) {
                while (iterator.hasNext()) {
                    Map.Entry<K, WriteOperation<K, V>> next = iterator.next();
                    mWriter.write(this, next.getValue());
                    iterator.remove();
                }

            } else {
                canFlush = false;
                mFlushHandler.startTimer(mFlushDelay);
                // Each operation is removed only after write returns, so one that throws stays
                // queued; any left when canFlush turns true wait for the next flush.
                while(!canFlush && iterator.hasNext()) {
                    Map.Entry<K, WriteOperation<K, V>> next = iterator.next();
                    mWriter.write(this, next.getValue());
                    iterator.remove();
                }

                mFlushHandler.stopTimer();
            }

            } finally {
                // Runs even when a write throws.
                mWriter.onFlushed();
            }
        }
    }


    void enqueue(K k, WriteOperation<K, V> operation) {
        synchronized (this) {
            mPendingOps.put(k, operation);

            // With the default limit of 40, the 41st distinct queued key restarts the timer with
            // no delay. Otherwise a delayed drain is started only when the timer is stopped, so
            // further puts do not push the deadline back.
            if (mPendingOps.size() > mMaxPending) {
                // 立即执行同步操作
                mWriteHandler.startTimer(0);
            } else {
                if (mWriteHandler.isStopped()) {
                    // 延时执行同步操作
                    mWriteHandler.startTimer(mWriteDelay);
                }
            }
        }
    }


    public static class WriteOperation<K, V> {
        public static final int TYPE_PUT = 1;
        public static final int TYPE_DELETE = 2;

        public int type;
        public K key;
        public V values;
    }

    public interface CacheWriter<K, V> {
        void write(final WriteBackCache<K, V> cacher, final WriteOperation<K, V> operation);

        boolean isWritable();

        void onFlushed();
    }

    /**
     * value wrapper for null check.
     */
    static class ValueHolder<V> {
        final V value;

        ValueHolder(V value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }

            if (!(other instanceof ValueHolder)) {
                return false;
            }

            ValueHolder otherVH = (ValueHolder) other;

            if (value == null) {
                return otherVH.value == null;
            }

            return value.equals(otherVH.value);
        }
    }

}
