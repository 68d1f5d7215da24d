/*
 * Groups taps into bursts: the first start() opens a 300 ms window, later calls inside that window
 * only add to the count, and when the window closes the callback receives the total and the
 * counter resets. Three taps within 300 ms report 3.
 */
package com.draletro.beauty.decorate;

import android.os.Handler;

public class ClickCounter {

    public interface CountCallback {
        void onClicksCounted(int count);
    }

    CountCallback callback;
    int clickCount = 0;
    boolean pending = false;

    public ClickCounter(CountCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (!pending) {
            pending = true;
            ++clickCount;
            // new Handler() binds to the calling thread's Looper, so start() must be called on a
            // thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onClicksCounted(clickCount);
                    }
                    clickCount = 0;
                    pending = false;
                }
            }, 300);
        } else {
            ++clickCount;
        }
    }

    public void clearCallback() {
        callback = null;
    }
}
