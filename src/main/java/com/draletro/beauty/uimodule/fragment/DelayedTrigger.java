/*
 * Calls a callback's onTrigger on the main thread right away and its onTimeout two seconds later.
 * Each new scheduleTrigger cancels both pending messages and starts over. The handler reaches its
 * owner through a weak reference, so queued messages do nothing once the DelayedTrigger is gone or
 * its callback is null.
 */
package com.draletro.beauty.uimodule.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 在主线程立即回调触发，延时后再回调超时
 *
 */

public class DelayedTrigger {

    /**
     * Because each call restarts the timer, calls at 0 ms and 1500 ms produce a single onTimeout,
     * at 3500 ms.
     */
    private static final long DELAY_MS = 2000;

    private static class TriggerHandler extends Handler {

        private WeakReference<DelayedTrigger> ownerRef = null;

        private static final int MSG_TRIGGER = 0x110;
        private static final int MSG_TIMEOUT = 0x112;

        private TriggerHandler(Looper looper, DelayedTrigger owner) {
            super(looper);
            ownerRef = new WeakReference<DelayedTrigger>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages hold only the handler, not the owner, so a collected owner makes pending
            // messages no-ops.
            if (ownerRef == null) return;
            DelayedTrigger owner = ownerRef.get();
            if (owner == null || owner.callback == null) return;

            switch (msg.what) {
                case MSG_TRIGGER:
                    owner.callback.onTrigger();
                    break;
                case MSG_TIMEOUT:
                    owner.callback.onTimeout();
                    break;
            }
        }
    }

    private TriggerCallback callback = null;
    private TriggerHandler handler = null;

    /**
     * 触发回调接口
     */
    public interface TriggerCallback {
        void onTrigger();
        void onTimeout();
    }

    public DelayedTrigger(TriggerCallback callback) {
        this.callback = callback;
        handler = new TriggerHandler(Looper.getMainLooper(), this);
    }

    public void scheduleTrigger() {
        // Clearing both message kinds first keeps at most one trigger and one timeout queued.
        handler.removeMessages(TriggerHandler.MSG_TRIGGER);
        handler.removeMessages(TriggerHandler.MSG_TIMEOUT);

        // The trigger is posted even when the caller is already on the main thread, so onTrigger
        // runs on a later loop pass and never inside scheduleTrigger.
        handler.sendEmptyMessage(TriggerHandler.MSG_TRIGGER);
        handler.sendEmptyMessageDelayed(TriggerHandler.MSG_TIMEOUT, DELAY_MS);
    }
}
