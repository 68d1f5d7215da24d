package com.lemon.faceu.common.storage2;

/**
 * In-memory cache in front of a database table, keyed by a string id. Values go in and come out as
 * copies made by copyItem, and listeners registered under an int key hear of every change.
 */
public abstract class StringKeyCache<T> {

    public interface Listener {
        void onChanged(int eventType, String id, long flags);
    }

    /**
     * Adapts the cache's two hooks: every copy goes through copyItem and every notification
     * through Listener.onChanged.
     */
    final KeyCache<String, T, Listener> cache = new KeyCache<String, T, Listener>() {
        @Override
        T copy(T item) {
            return copyItem(item);
        }

        @Override
        void call(Listener listener, int eventType, String id, long flags) {
            listener.onChanged(eventType, id, flags);
        }
    };

    /**
     * Must return an object independent of item; returning item itself would let callers and the
     * cache share one instance.
     */
    protected abstract T copyItem(T item);

    public T getCache(String id) {
        return cache.get(id);
    }

    public void putCache(String id, T item) {
        cache.put(id, item);
    }

    public void removeCache(String id) {
        cache.remove(id);
    }

    public void clearCache() {
        cache.clear();
    }

    public void addListener(int type, Listener listener) {
        cache.addListener(type, listener, false);
    }

    /**
     * Like addListener, but the listener is called on the main thread.
     */
    public void dispatchListenerAsync(int type, Listener listener) {
        cache.addListener(type, listener, true);
    }

    /**
     * Pass the same type the listener was added with.
     */
    public void removeListener(int type, Listener listener) {
        cache.removeListener(type, listener);
    }

    public void notifyListeners(int eventType, String id, long flags) {
        cache.notifyListeners(eventType, id, flags);
    }
}
