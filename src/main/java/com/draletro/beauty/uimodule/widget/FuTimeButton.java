package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * A button that counts seconds down after start: it is disabled while counting and tells its
 * listener the seconds left each second, down to zero, when it is enabled again.
 */
public class FuTimeButton extends FuButton {
    public static final int DEFAULT_SECONDS = 60;

    public interface OnTimeElapseListener {
        void onTimeElapse(int elapse);
    }

    OnTimeElapseListener listener;
    int left;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Runs once a second on the main thread. At zero it stops reposting, so the last
            // report is 0, with the button enabled.
            left--;
            notifyLeft();
            if (left > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public FuTimeButton(Context context) {
        super(context);
    }

    public FuTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeElapseListener(OnTimeElapseListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Dropping a pending tick makes a restart begin a fresh 60-second count rather than run
        // two chains at once.
        handler.removeCallbacks(tick);
        left = DEFAULT_SECONDS;
        notifyLeft();
        handler.postDelayed(tick, 1000);
    }

    void notifyLeft() {
        // Disabled while any seconds remain, enabled at zero.
        setEnabled(left <= 0);
        if (listener != null) {
            listener.onTimeElapse(left);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the countdown so the handler no longer holds this view. The count does not resume
        // on reattach, and the button stays disabled.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
