/*
 * Lays out a RecyclerView like LinearLayoutManager but replaces its smooth scroll.
 * smoothScrollToPosition builds a LinearSmoothScroller whose per-pixel speed comes from
 * MILLISECONDS_PER_INCH, aims it at the given position and starts it.
 */
package com.common.view.fold;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * A LinearLayoutManager whose smooth scrolls run fast: 10 ms an inch instead of 25.
 */
public class FastLinearLayoutManager extends LinearLayoutManager {
    static final float MILLISECONDS_PER_INCH = 10f;

    public FastLinearLayoutManager(Context context) {
        super(context);
    }

    public FastLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FastLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 480 dpi this gives 10 / 480 ≈ 0.021 ms, so the linear
                // part of a 1000-pixel scroll lasts about 21 ms. Dividing by densityDpi keeps one
                // inch at about 10 ms on screens of any density.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
