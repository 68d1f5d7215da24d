/*
 * Shows a filter's display name as centred text over a container and hides it again 1.5 s after
 * the most recent call. The constructor adds a hidden TextView to the container. Each
 * showFilterTip looks up the effect, sets the text, shows the view and restarts the hide timer on
 * a main-thread handler. Quick filter switches therefore keep the tip up until 1.5 s after the
 * last one.
 */
package com.draletro.beauty.uimodule.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;

/**
 * Shows the name of the filter just switched to in the middle of the tip container for a moment.
 */
public class FilterTipController {
    static final long SHOW_TIME_MS = 1500;

    final TextView tipView;
    /**
     * Bound to the main looper so the delayed hide runs on the UI thread, where view changes have
     * to happen.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            tipView.setVisibility(View.GONE);
        }
    };

    public FilterTipController(ViewGroup tipContainer) {
        tipView = new TextView(tipContainer.getContext());
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setTextSize(20);
        tipView.setShadowLayer(2, 0, 1, 0x66000000);
        tipView.setVisibility(View.GONE);
        // The centring gravity comes from FrameLayout params, which a FrameLayout parent reads.
        tipContainer.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showFilterTip(long effectId) {
        FilterEffect effect = AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
        // For an unknown id nothing changes, and a tip already showing keeps its running timer.
        if (effect == null) {
            return;
        }
        // Dropping the pending hide first restarts the countdown, so an earlier post cannot hide
        // the new name too soon.
        handler.removeCallbacks(hideRunnable);
        tipView.setText(effect.displayName);
        tipView.setVisibility(View.VISIBLE);
        handler.postDelayed(hideRunnable, SHOW_TIME_MS);
    }
}
