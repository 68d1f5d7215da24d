package com.lemon.faceu.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide bus: listeners are kept per event id in registration order. post/publish/dispatch/
 * send deliver on the calling thread; the Looper forms deliver later on that looper's thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(String eventId, EventListener listener) {
        if (eventId == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<EventListener> list = listeners.get(eventId);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(eventId, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregister(String eventId, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(eventId);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    listeners.remove(eventId);
                }
            }
        }
    }

    public void addListener(String eventId, EventListener listener) {
        register(eventId, listener);
    }

    public void removeListener(String eventId, EventListener listener) {
        unregister(eventId, listener);
    }

    /**
     * Delivers on the calling thread. Listeners are copied first, so a listener may register or
     * unregister while the event is delivered. Returns whether a listener consumed the event.
     */
    public boolean post(EventData event) {
        if (event == null || event.getId() == null) {
            return false;
        }
        List<EventListener> copy;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(event.getId());
            if (list == null) {
                return false;
            }
            copy = new ArrayList<>(list);
        }
        for (EventListener listener : copy) {
            if (listener.onEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public boolean publish(EventData event) {
        return post(event);
    }

    public boolean dispatch(EventData event) {
        return post(event);
    }

    public boolean send(EventData event) {
        return post(event);
    }

    /** Delivers later on the thread of the given looper. */
    public void post(final EventData event, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }

    public void postOnLooper(EventData event, Looper looper) {
        post(event, looper);
    }
}
