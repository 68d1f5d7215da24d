/*
 * Adds grid spacing between items: every item gets spacing on its right, and items after the first
 * row also get it on top.
 */
package com.draletro.beauty.gallery.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 9宫格空格
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;

    public SpacingItemDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }

        outRect.right = spacing;
        // Positions below spanCount fill the first row, so with spanCount 3 items 0 to 2 get no
        // top gap and item 3 onward do.
        if (pos >= spanCount) {
            outRect.top = spacing;
        }
    }
}
