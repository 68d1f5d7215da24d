/*
 * Keeps one process-wide set of listeners and delivers each posted EventMessage to all of them on
 * a single low-priority background thread. Callers register with addListener, then pass a message
 * to getPublisher().post(). post stamps the uptime and wraps the message in an Android Message.
 * The handler thread then calls onEvent on each listener in turn and returns the message to its
 * pool. The listener set is a concurrent map keyed by listener, so a listener added twice is still
 * called once per event.
 */
package com.lm.camerabase.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件（包含事件相关数据Message）跟踪器，可以注册监听类，当有事件下发时会进行派发
 */
public class EventTracker {
    /**
     * 用ConcurrentHashMap来存储EventListener
     */
    private ConcurrentHashMap<EventListener, Object> listeners = new ConcurrentHashMap<EventListener, Object>();
    /**
     * Shared placeholder value; only the keys matter, so the map works as a set.
     */
    private Object PRESENT = new Object();
    private static EventTracker INSTANCE = new EventTracker();
    private static final Object LOCK = new Object();
    private Publisher publisher;

    private EventTracker() {
        publisher = new Publisher(this);
    }

    public static final EventTracker getInstance() {
        return INSTANCE;
    }

    public void addListener(EventListener listener) {
        synchronized (LOCK) {
            listeners.put(listener, PRESENT);
        }
    }

    public void removeListener(EventListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    public Publisher getPublisher() {
        return publisher;
    }

    /**
     * Publisher是发布者，负责发布事件
     */
    public static class Publisher {
        private Handler handler;
        private EventTracker tracker;

        /**
         * 初始化发布者，注意一点Handler是在新的线程里面处理，回调是在该Handler所在的线程里面
         */
        public Publisher(EventTracker tracker) {
            this.tracker = tracker;
            HandlerThread thread = new HandlerThread("FuCameraEventPublisher");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    EventMessage message = (EventMessage) msg.obj;
                    dispatch(message);

                }
            };
        }

        /**
         * 发布事件，记录发布时间后交给Handler线程派发
         */
        public void post(EventMessage message) {
            message.when = SystemClock.uptimeMillis();
            // The EventMessage travels in Message.obj with what 0, and handleMessage casts obj
            // back to EventMessage.
            handler.obtainMessage(0, message).sendToTarget();
        }

        private void dispatch(EventMessage message) {
            if (message != null) {
                // The key view of a ConcurrentHashMap does not throw if listeners are added or
                // removed while dispatch runs, and the callbacks run one after another on the
                // publisher thread.
                for (Iterator<EventListener> it = tracker.listeners.keySet().iterator(); it
                        .hasNext(); ) {
                    EventListener l = it.next();
                    l.onEvent(message);
                }
                //消息处理完进行回收
                message.recycle();
            }
        }
    }
}
