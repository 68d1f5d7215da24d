/*
 * Keeps a header view in line with the start of a RecyclerView that uses a LinearLayoutManager or
 * GridLayoutManager. attachTo installs three things: an item decoration that reserves space for
 * the header at the first row, and a scroll listener and a child-detach listener that both call
 * onScrollChanged. onScrollChanged shifts the header by the list's scroll offset, or hides it once
 * the first item leaves view. onLayout reports the header size, margins included, to the
 * decoration. Gestures the RecyclerView would intercept are forwarded to it, with coordinates
 * corrected for the header's movement, and detach removes what attachTo added.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecyclerViewHeader extends RelativeLayout {
    private RecyclerViewWrapper wrapper;
    private LayoutManagerHelper layoutManagerHelper;
    private boolean vertical;
    private boolean attached;
    private boolean intercepting;
    private int touchStartOffset;
    private int visibilityValue = VISIBLE;
    /**
     * True while the header is hidden because the list has items and is not at its start.
     * While set, {@link #setVisibility(int)} only stores {@link #visibilityValue}.
     *
     * @see #onScrollChanged()
     * @see #setVisibility(int)
     */
    private boolean hidden = false;

    @Retention(RetentionPolicy.SOURCE)
    private @interface ScrollOrientation {}

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout manager must already be set, or checkLayoutManager throws. layoutManagerHelper
     * must be assigned before the HeaderItemDecoration is created, because that decoration reads
     * the span count from it when it is built.
     */
    public final void attachTo(@NonNull final RecyclerView recyclerView) {
        checkLayoutManager(recyclerView);
        wrapper = RecyclerViewWrapper.of(recyclerView);
        layoutManagerHelper = LayoutManagerHelper.of(recyclerView.getLayoutManager());
        vertical = layoutManagerHelper.isVertical();
        attached = true;
        wrapper.setItemDecoration(new HeaderItemDecoration());
        wrapper.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                onScrollChanged();
            }
        });
        wrapper.setAttachListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Posted rather than run inside the detach callback. The attached check covers a
                // detach() between posting and running, after which wrapper is null.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!attached) {
                            return;
                        }
                        wrapper.updateScroll();
                        onScrollChanged();
                    }
                });
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {}
        });
    }

    /**
     * The attached flag makes a repeated call, or a call before attachTo, do nothing.
     */
    public final void detach() {
        if (attached) {
            attached = false;
            intercepting = false;
            wrapper.reset();
            wrapper = null;
            layoutManagerHelper = null;
        }
    }

    private void onScrollChanged() {
        // The header is hidden only when the adapter has items and position 0 is no longer
        // visible; a missing or empty adapter keeps it shown. super.setVisibility is used so that
        // visibilityValue, the caller's requested value, is left untouched.
        hidden = wrapper.hasItems() && !layoutManagerHelper.isAtTop();
        super.setVisibility(hidden ? INVISIBLE : visibilityValue);
        if (hidden) {
            return;
        }
        int totalTranslation = computeTranslation();
        if (vertical) {
            setTranslationY(totalTranslation);
        }
        else {
            setTranslationX(totalTranslation);
        }
    }

    /**
     * For a normal layout the result is minus the scroll offset: offset 120 gives -120, so the
     * header moves up with the first row. When canScroll() reports a reversed layout, the maximum
     * offset is added, so a range of 1200 with offset 1200 gives 0.
     */
    private int computeTranslation() {
        int offset = wrapper.getScrollOffset(vertical);
        int scroll = layoutManagerHelper.canScroll() ? wrapper.getScrollRange(vertical) : 0;
        return scroll - offset;
    }

    @Override
    public final void setVisibility(int v) {
        visibilityValue = v;
        if (!hidden) {
            super.setVisibility(visibilityValue);
        }
    }

    /**
     * Reports what callers asked for, not the INVISIBLE state applied while the list is scrolled
     * away.
     */
    @Override
    public final int getVisibility() {
        return visibilityValue;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a real size change while attached updates the decoration. Margins are added so the
        // reserved gap covers the header's full footprint: height 200 with top and bottom margins
        // of 10 reserves 220.
        if (changed && attached) {
            int additionalHeight = 0, additionalWidth = 0;
            if (getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                additionalHeight = layoutParams.topMargin + layoutParams.bottomMargin;
                additionalWidth = layoutParams.leftMargin + layoutParams.rightMargin;
            }
            wrapper.setHeaderSize(getHeight() + additionalHeight, getWidth() + additionalWidth);
            onScrollChanged();
        }
    }

    @Override
    @android.support.annotation.CallSuper
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The header claims the gesture whenever the RecyclerView would intercept it. On each
        // intercepted move, the current translation is stored as the reference for onTouchEvent.
        intercepting = attached && wrapper.onInterceptTouchEvent(motionEvent);
        if (intercepting && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            touchStartOffset = computeTranslation();
        }

        return intercepting || super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    @android.support.annotation.CallSuper
    public boolean onTouchEvent(@NonNull MotionEvent motionEvent) {
        if (intercepting) {
            // dif is how far the header has moved since the reference was stored. Subtracting it
            // along the scroll axis puts the forwarded coordinates back in the header's earlier
            // frame: reference -100 and current -140 give dif 40, so y drops by 40.
            int dif = touchStartOffset - computeTranslation();
            int deltaY = vertical ? dif : 0;
            int deltaX = vertical ? 0 : dif;

            MotionEvent newEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent
                            .getEventTime(),
                    motionEvent.getAction(), motionEvent.getX() - deltaX, motionEvent.getY() -
                            deltaY,
                    motionEvent.getMetaState());
            wrapper.onTouchEvent(newEvent);
            return false;
        }
        return super.onTouchEvent(motionEvent);
    }

    private void checkLayoutManager(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalStateException("Be sure to attach RecyclerViewHeader after setting " +
                    "your RecyclerView's LayoutManager.");
        }
    }

    /**
     * Holds at most one decoration, one scroll listener and one attach listener on the
     * RecyclerView. Each setter removes the previous one first, so repeated calls never stack
     * them, and reset() removes all three.
     */
    private static class RecyclerViewWrapper {
        @NonNull
        private final RecyclerView recyclerView;
        private RecyclerView.OnScrollListener scrollListener;
        private HeaderItemDecoration headerItemDecoration;
        private RecyclerView.OnChildAttachStateChangeListener attachListener;

        private RecyclerViewWrapper(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public static RecyclerViewWrapper of(@NonNull RecyclerView recyclerView) {
            return new RecyclerViewWrapper(recyclerView);
        }

        /**
         * Does nothing until a decoration is installed. The invalidation is posted so it runs
         * after the layout pass that reported the size.
         */
        public final void setHeaderSize(int headerHeight, int width) {
            if (headerItemDecoration != null) {
                headerItemDecoration.setHeight(headerHeight);
                headerItemDecoration.setWidth(width);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateScroll();
                    }
                });
            }
        }

        /**
         * Skipped while the RecyclerView is computing a layout, because RecyclerView rejects
         * decoration invalidation during a layout pass.
         */
        private void updateScroll() {
            if (!recyclerView.isComputingLayout()) {
                recyclerView.invalidateItemDecorations();
            }
        }

        public final int getScrollOffset(boolean vertical) {
            return vertical ? recyclerView.computeVerticalScrollOffset() : recyclerView
                    .computeHorizontalScrollOffset();
        }

        /**
         * This is the largest offset the list can reach: the scroll range minus the visible size.
         * Content 2000 px tall in an 800 px view gives 1200.
         */
        public final int getScrollRange(boolean vertical) {
            return vertical ? recyclerView.computeVerticalScrollRange() - recyclerView.getHeight()
                    : recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth();
        }

        public final boolean hasItems() {
            return recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0;
        }

        public final void setItemDecoration(HeaderItemDecoration headerItemDecoration) {
            removeItemDecoration();
            this.headerItemDecoration = headerItemDecoration;
            // Inserted at the front of the RecyclerView's decoration list.
            recyclerView.addItemDecoration(this.headerItemDecoration, 0);
        }

        public final void removeItemDecoration() {
            if (headerItemDecoration != null) {
                recyclerView.removeItemDecoration(headerItemDecoration);
                headerItemDecoration = null;
            }
        }

        public final void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
            removeScrollListener();
            this.scrollListener = scrollListener;
            recyclerView.addOnScrollListener(this.scrollListener);
        }

        public final void removeScrollListener() {
            if (scrollListener != null) {
                recyclerView.removeOnScrollListener(scrollListener);
                scrollListener = null;
            }
        }

        public final void setAttachListener(RecyclerView.OnChildAttachStateChangeListener attachListener) {
            removeAttachListener();
            this.attachListener = attachListener;
            recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
        }

        public final void removeAttachListener() {
            if (attachListener != null) {
                recyclerView.removeOnChildAttachStateChangeListener(attachListener);
                attachListener = null;
            }
        }

        public final void reset() {
            removeItemDecoration();
            removeScrollListener();
            removeAttachListener();
        }

        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            return recyclerView.onInterceptTouchEvent(motionEvent);
        }

        public boolean onTouchEvent(MotionEvent motionEvent) {
            return recyclerView.onTouchEvent(motionEvent);
        }
    }

    /**
     * Reserves room for the header beside the first row. arrivalIndex is read once, when the
     * decoration is created: 1 for a linear layout, or the span count for a grid, so every item of
     * the first row is offset.
     */
    private class HeaderItemDecoration extends RecyclerView.ItemDecoration {
        private int height;
        private int width;
        /** items positioned below this index get the header offset */
        private int arrivalIndex = RecyclerViewHeader.this.layoutManagerHelper.getSpanCount();

        public HeaderItemDecoration() {}

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // In a vertical grid with 3 spans and header height 220, items 0 to 2 get 220 and
            // every later item gets 0. Normal layouts put the gap on the top or left; when
            // canScroll() reports a reversed layout it goes on the bottom or right.
            boolean shouldOffsetItem = parent.getChildLayoutPosition(view) < arrivalIndex;
            int offsetY = shouldOffsetItem && vertical ? height : 0;
            int offsetX = shouldOffsetItem && !vertical ? width : 0;
            if (RecyclerViewHeader.this.layoutManagerHelper.canScroll()) {
                outRect.bottom = offsetY;
                outRect.right = offsetX;
            }
            else {
                outRect.top = offsetY;
                outRect.left = offsetX;
            }
        }
    }

    private static class LayoutManagerHelper {
        @Nullable
        private final LinearLayoutManager linearLayoutManager;
        @Nullable
        private final GridLayoutManager gridLayoutManager;
        @Nullable
        private final StaggeredGridLayoutManager staggeredLayoutManager;

        private LayoutManagerHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
            final Class<?> layoutManagerClass = layoutManager.getClass();
            // Classes are matched exactly, so subclasses of either manager, and
            // StaggeredGridLayoutManager, reach the exception.
            if (layoutManagerClass == LinearLayoutManager.class) {
                this.linearLayoutManager = (LinearLayoutManager) layoutManager;
                this.gridLayoutManager = null;
                this.staggeredLayoutManager = null;
            }
            else if (layoutManagerClass == GridLayoutManager.class) {
                this.linearLayoutManager = null;
                this.gridLayoutManager = (GridLayoutManager) layoutManager;
                this.staggeredLayoutManager = null;
            }
            else {
                throw new IllegalArgumentException("Currently RecyclerViewHeader supports only " +
                        "LinearLayoutManager and GridLayoutManager.");
            }
        }

        public static LayoutManagerHelper of(@NonNull RecyclerView.LayoutManager layoutManager) {
            return new LayoutManagerHelper(layoutManager);
        }

        public final int getSpanCount() {
            if (linearLayoutManager != null) {
                return 1;
            }
            return gridLayoutManager != null ? gridLayoutManager.getSpanCount() : 0;
        }

        /**
         * findFirstVisibleItemPosition returns 0 as long as any part of item 0 is on screen.
         */
        public final boolean isAtTop() {
            if (linearLayoutManager != null) {
                return linearLayoutManager.findFirstVisibleItemPosition() == 0;
            }
            return gridLayoutManager != null && gridLayoutManager.findFirstVisibleItemPosition() == 0;
        }

        /**
         * Returns the layout manager's reverse-layout flag.
         */
        public final boolean canScroll() {
            if (linearLayoutManager != null) {
                return linearLayoutManager.getReverseLayout();
            }
            return gridLayoutManager != null && gridLayoutManager.getReverseLayout();
        }

        public final boolean isVertical() {
            if (linearLayoutManager != null) {
                return linearLayoutManager.getOrientation() == RecyclerView.VERTICAL;
            }
            return gridLayoutManager != null && gridLayoutManager.getOrientation() == RecyclerView
                    .VERTICAL;
        }
    }
}
