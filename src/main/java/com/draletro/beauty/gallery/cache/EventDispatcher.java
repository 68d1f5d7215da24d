/*
 * Collects events in a deduplicating set and, on a flush while unlocked, hands each pending event
 * to every registered receiver through the abstract onDispatch. register maps each receiver to its
 * Looper or to a placeholder object. dispatchPending copies the receiver keys under the instance
 * lock and drains the event set under that set's own lock, so receivers or events added mid-pass
 * only affect later passes. While lockCount is above zero, flushIfUnlocked does nothing and events
 * stay queued.
 */
package com.draletro.beauty.gallery.cache;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Queues events in a set and fans each one out to every registered receiver: through a
 * RunnableHandler on that receiver's Looper when one was given, otherwise inline on the thread that
 * dispatches.
 */
public abstract class EventDispatcher<Receiver, EventType> {

    /***
     * 锁定计数，大于0时暂停分发
     */
    int lockCount = 0;

    /**
     * Only flushIfUnlocked consults this.
     */
    public boolean isLocked() {
        return lockCount > 0;
    }

    /***
     * 存储observer
     */
    final Hashtable<Receiver, Object> handlers = new Hashtable<Receiver, Object>();

    /**
     * A receiver already present keeps its first Looper until remove; Hashtable rejects a null key
     * with NullPointerException.
     */
    public synchronized void register(Receiver receiver, Looper workLooper) {
        if (!handlers.containsKey(receiver)) {
            if (workLooper != null) {
                handlers.put(receiver, workLooper);
            }
            else {
                // Hashtable cannot hold null values, so a plain Object marks inline delivery.
                handlers.put(receiver, new Object());
            }
        }
    }

    public synchronized void remove(Receiver receiver) {
        handlers.remove(receiver);
    }

    public synchronized void removeAll() {
        handlers.clear();
    }

    /**
     * Taken under the same lock as register and remove, so the dispatch loop walks a fixed list
     * even if onDispatch changes registrations.
     */
    synchronized Vector<Receiver> snapshotKeys() {
        Vector<Receiver> v = new Vector<Receiver>();
        v.addAll(handlers.keySet());
        return v;
    }

    /***
     * 待处理的事件队列
     */
    final HashSet<EventType> pendingEvents = new HashSet<EventType>();

    public boolean addPendingEvent(EventType event) {
        synchronized (pendingEvents) {
            // Returns false for an event equal to one already pending, so repeats before a flush
            // reach each receiver once.
            return pendingEvents.add(event);
        }
    }

    public void flushIfUnlocked() {
        if (!isLocked()) {
            dispatchPending();
        }
    }

    void dispatchPending() {
        // 避免在dispatch过程中注销
        Vector<Receiver> keys = snapshotKeys();
        // With no receivers, pending events are dropped rather than kept for later registrants.
        if (keys == null || keys.size() <= 0) {
            pendingEvents.clear();
            return;
        }

        // 纪录待处理的事件，用于遍历
        List<EventType> events;
        // Copy and clear in one locked step; events added during the loop wait for the next flush.
        synchronized (pendingEvents) {
            events = new ArrayList<EventType>(pendingEvents);
            pendingEvents.clear();
        }

        RunnableHandler worker;
        // One RunnableHandler per Looper, built lazily and reused for every receiver bound to that
        // Looper within this pass.
        Map<Looper, RunnableHandler> workerMap = new HashMap<Looper, RunnableHandler>();
        for (final Receiver key : keys) {
            Object looper = handlers.get(key);
            for (final EventType event : events) {
                // Looper is null when the receiver was removed after the snapshot, so it gets
                // nothing.
                if (event == null || looper == null)
                    continue;
                if (looper instanceof Looper) {
                    worker = workerMap.get(looper);
                    if (worker == null) {
                        worker = new RunnableHandler((Looper) looper);
                        workerMap.put((Looper) looper, worker);
                    }
                    // Runs later on that Looper's thread, possibly after this method returns or
                    // after the receiver was removed.
                    worker.post(new Runnable() {

                        @Override
                        public void run() {
                            onDispatch(key, event);
                        }
                    });
                }
                else {
                    // Inline delivery happens on the caller's thread, receiver by receiver, each
                    // receiving every event in turn.
                    onDispatch(key, event);
                }
            }
        }
    }

    // callback to handle the events
    protected abstract void onDispatch(Receiver key, EventType event);
}
