package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The tips bar at the top of a page: a line of text on a coloured band, pushed down by offsetY,
 * hidden again after the given time unless it is persistent.
 */
public class TipsView extends FrameLayout {
    final TextView textView;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public TipsView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    public void show(String text, int color, int duringMs, int offsetY, boolean persistent) {
        // Cancels an earlier pending hide, so a new tip gets its full time and a persistent tip is
        // not hidden by an older timer.
        handler.removeCallbacks(hideRunnable);
        textView.setText(text);
        setBackgroundColor(color);
        // offsetY is in pixels and is a translation, so the layout position is unchanged.
        setTranslationY(offsetY);
        setVisibility(View.VISIBLE);
        if (!persistent) {
            // duringMs is in milliseconds. The hide runs on the main thread.
            handler.postDelayed(hideRunnable, duringMs);
        }
    }
}
