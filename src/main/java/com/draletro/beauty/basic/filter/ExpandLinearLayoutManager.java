/*
 * Wraps a FastLinearLayoutManager so that an exception thrown while laying out RecyclerView
 * children is printed rather than propagated. The constructors only forward to the superclass.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.common.view.fold.FastLinearLayoutManager;

public class ExpandLinearLayoutManager extends FastLinearLayoutManager {
    public ExpandLinearLayoutManager(Context context) {
        super(context);
    }

    public ExpandLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExpandLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Layout failures are logged instead of crashing
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            // The exception is swallowed, so the caller sees the layout pass return normally, and
            // this method makes no second attempt.
            e.printStackTrace();
        }
    }
}
