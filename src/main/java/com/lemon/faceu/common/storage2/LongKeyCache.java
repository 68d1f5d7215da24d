package com.lemon.faceu.common.storage2;

/**
 * In-memory cache in front of a database table, keyed by a long id. Values go in and come out as
 * copies made by copyItem, and listeners registered under an int key hear of every change.
 */
public abstract class LongKeyCache<T> {

    public interface Listener {
        void onChanged(int eventType, long id, long flags);
    }

    final KeyCache<Long, T, Listener> cache = new KeyCache<Long, T, Listener>() {
        @Override
        T copy(T item) {
            return copyItem(item);
        }

        @Override
        void call(Listener listener, int eventType, Long id, long flags) {
            listener.onChanged(eventType, id, flags);
        }
    };

    /**
     * Must return an independent object. It runs on every put and get, and returning the argument
     * itself would let callers change cached state.
     */
    protected abstract T copyItem(T item);

    public T getCache(long id) {
        return cache.get(id);
    }

    public void putCache(long id, T item) {
        cache.put(id, item);
    }

    public void removeCache(long id) {
        cache.remove(id);
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * onMainThread is false, so these listeners are always called on the thread that calls
     * notifyListeners.
     */
    public void addListener(int type, Listener listener) {
        cache.addListener(type, listener, false);
    }

    public void removeListener(int type, Listener listener) {
        cache.removeListener(type, listener);
    }

    /**
     * Every listener hears every event, not just those of the type it registered under.
     */
    public void notifyListeners(int eventType, long id, long flags) {
        cache.notifyListeners(eventType, id, flags);
    }
}
