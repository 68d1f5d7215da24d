/*
 * Process-wide singleton that maps event ids to ordered lists of listeners. addListener and
 * removeListener edit the map under a single static lock. dispatch runs listeners on the calling
 * thread under that lock, and postEvent defers dispatch to another thread's Looper.
 */
package com.lm.camerabase.c;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EventBus {

    private static final String TAG = "FuCamEventBus";
    private static final Object LOCK = new Object();
    private static final EventBus INSTANCE = new EventBus();
    private Map<String, LinkedList<EventListener>> listeners;

    private EventBus() {
        listeners = new HashMap<>();
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * A listener added twice is called twice; removeListener drops only the first match, and a
     * list stays in the map even after it is emptied.
     */
    public void addListener(String eventId, EventListener listener) {
        synchronized (LOCK) {
            LinkedList<EventListener> listeners = this.listeners.get(eventId);
            if (listeners == null) {
                listeners = new LinkedList<>();
                this.listeners.put(eventId, listeners);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(String eventId, EventListener listener) {
        synchronized (LOCK) {
            LinkedList<EventListener> listeners = this.listeners.get(eventId);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Listeners run while LOCK is held, so a listener that adds or removes listeners for the same
     * id during onEvent may cause the list iterator to throw ConcurrentModificationException.
     */
    public void dispatch(Event event) {
        synchronized (LOCK) {
            String eventId = event.getId();
            LinkedList<EventListener> listeners = this.listeners.get(eventId);
            if (listeners != null) {
                // 监听者返回 true 时停止继续分发
                for (EventListener listener : listeners) {
                    if (listener.onEvent(event)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Creates a new Handler on each call; the event is dispatched when that looper reaches it.
     */
    public void postEvent(final Event event, Looper looper) {
        Handler loopHandler = new Handler(looper);
        loopHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

}
