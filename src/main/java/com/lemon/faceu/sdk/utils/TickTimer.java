package com.lemon.faceu.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Calls its listener on the given looper's thread: once after a delay, or after a delay and then
 * every interval until stopped.
 */
public class TickTimer {
    public interface TickListener {
        void onTick();
    }

    public interface Callback extends TickListener {
    }

    private static final int MSG_TICK = 1;

    private final TickListener listener;
    private final Handler handler;
    private long interval;
    private boolean periodic;

    public TickTimer(Looper looper, TickListener listener) {
        this.listener = listener;
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_TICK) {
                    return;
                }
                if (periodic) {
                    // Re-posting before onTick keeps the listener's run time out of the interval,
                    // and lets a stop() or start() inside onTick act on this next tick.
                    sendEmptyMessageDelayed(MSG_TICK, interval);
                }
                TickTimer.this.listener.onTick();
            }
        };
    }

    /** Ticks once after delay ms, then every interval ms until stopped. */
    public void start(long delay, long interval) {
        // Stopping first keeps at most one tick pending.
        stop();
        this.interval = interval;
        this.periodic = true;
        handler.sendEmptyMessageDelayed(MSG_TICK, delay);
    }

    /** Ticks once after delay ms. */
    public void start(long delay) {
        stop();
        this.periodic = false;
        handler.sendEmptyMessageDelayed(MSG_TICK, delay);
    }

    public void startTimer(long delay, long interval) {
        start(delay, interval);
    }

    public void startTimer(long delay) {
        start(delay);
    }

    public void schedule(long delay) {
        start(delay);
    }

    public void stop() {
        periodic = false;
        handler.removeMessages(MSG_TICK);
    }

    public void stopTimer() {
        stop();
    }

    public void cancel() {
        stop();
    }

    /** True when no tick is waiting. */
    public boolean isStopped() {
        // A periodic timer has its next tick pending even during onTick, until stop(); a one-shot
        // timer counts as stopped from the moment it fires.
        return !handler.hasMessages(MSG_TICK);
    }
}
