/*
 * Handler that enqueues a Runnable at time 0, placing it ahead of every message scheduled at a
 * positive uptime.
 */
package com.draletro.beauty.gallery.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RunnableHandler extends Handler {
    public RunnableHandler() {
    }

    public RunnableHandler(Looper looper) {
        super(looper);
    }

    public boolean postRunnable(Runnable runnable) {
        return this.sendMessageAtTime(Message.obtain(this, runnable), 0L);
    }
}
