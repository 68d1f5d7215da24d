/*
 * Keeps values by key as private copies and sends change events to registered listeners. Both put
 * and get go through the subclass's copy, so no caller ever holds the stored instance. Listeners
 * are filed under int types, and those added with the main-thread flag are also kept in a separate
 * list. notifyListeners takes a snapshot of all distinct listeners under the lock, then calls each
 * one outside it, either directly or posted to the main looper.
 */
package com.lemon.faceu.common.storage2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared body of LongKeyCache and StringKeyCache: a copying map of cached values and the
 * listeners registered under int keys.
 */
abstract class KeyCache<K, T, L> {
    private final Map<K, T> items = new HashMap<>();
    /**
     * The type only groups registrations: notifyListeners ignores it, so a listener under any type
     * hears every event.
     */
    private final Map<Integer, List<L>> listeners = new HashMap<>();
    private final List<L> mainThreadListeners = new ArrayList<>();

    abstract T copy(T item);

    abstract void call(L listener, int eventType, K id, long flags);

    synchronized T get(K id) {
        T item = items.get(id);
        return item == null ? null : copy(item);
    }

    /**
     * A null item works as a remove, so the map never holds null.
     */
    synchronized void put(K id, T item) {
        if (item == null) {
            items.remove(id);
        } else {
            items.put(id, copy(item));
        }
    }

    synchronized void remove(K id) {
        items.remove(id);
    }

    synchronized void clear() {
        items.clear();
    }

    synchronized void addListener(int type, L listener, boolean onMainThread) {
        List<L> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
        if (onMainThread && !mainThreadListeners.contains(listener)) {
            mainThreadListeners.add(listener);
        }
    }

    synchronized void removeListener(int type, L listener) {
        List<L> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
        mainThreadListeners.remove(listener);
    }

    void notifyListeners(final int eventType, final K id, final long flags) {
        List<L> targets = new ArrayList<>();
        List<L> posted;
        synchronized (this) {
            for (List<L> list : listeners.values()) {
                for (L listener : list) {
                    // A listener filed under several types is collected once, so it gets a single
                    // call per event.
                    if (!targets.contains(listener)) {
                        targets.add(listener);
                    }
                }
            }
            posted = new ArrayList<>(mainThreadListeners);
        }
        // The Handler is made only when a marked listener turns up. Posted calls run later on the
        // main thread, after this method has returned, while the others run now on the caller's
        // thread.
        Handler mainHandler = null;
        for (final L listener : targets) {
            if (posted.contains(listener)) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        call(listener, eventType, id, flags);
                    }
                });
            } else {
                call(listener, eventType, id, flags);
            }
        }
    }
}
