/*
 * Runs a callback once on the main thread after a fixed delay, with start() restarting the
 * countdown and stop() cancelling it. Both clear pending trigger messages first, so at most one
 * trigger is queued at a time.
 */
package com.draletro.beauty.basic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class DelayedTask {
    /**
     * Bound to the main looper, so onTimeout runs on the UI thread whichever thread calls start().
     */
    private DelayHandler handler = new DelayHandler(Looper.getMainLooper());
    long delayMillis;
    TimeoutCallback callback;
    private static final int WHAT_TRIGGER = 1;

    public DelayedTask(TimeoutCallback callback, long delayedMillis) {
        this.callback = callback;
        this.delayMillis = delayedMillis;
    }

    public void start() {
        // Clearing first makes repeated start() calls restart the delay instead of queueing
        // several timeouts.
        handler.removeMessages(WHAT_TRIGGER);
        handler.sendEmptyMessageDelayed(WHAT_TRIGGER, delayMillis);
    }

    public void stop() {
        handler.removeMessages(WHAT_TRIGGER);
    }

    private class DelayHandler extends Handler {

        public DelayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_TRIGGER) {
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
