/*
 * Wraps another RecyclerView adapter so that its rows sit between four fixed rows: a refresh
 * header at position 0, a header layout at 1, then the inner items, then a footer layout and a
 * load-more layout as the last two positions. getItemViewType maps each position to one of four
 * reserved view types or to the inner adapter's own type, and onCreateViewHolder and
 * onBindViewHolder route by that result. The registered data observer passes inner changes on,
 * shifted by two. The four fixed rows fill the full width in grid and staggered-grid layouts.
 */
package com.draletro.beauty.uimodule.refresh;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draletro.beauty.uimodule.view.RefreshHeaderBase;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inner item index i always appears at wrapper position i + 2.
     */
    private final RecyclerView.Adapter innerAdapter;
    private final RefreshHeaderBase refreshHeader;
    private final LinearLayout headerLayout;
    private final LinearLayout footerLayout;
    private final FrameLayout loadMoreLayout;

    /**
     * The reserved types sit at the extremes of the int range. Inner view types must not equal any
     * of them, or onCreateViewHolder would build a fixed-row holder instead of asking the inner
     * adapter.
     */
    protected static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    protected static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    protected static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;
    protected static final int TYPE_LOAD_MORE = Integer.MAX_VALUE;

    // 内部适配器的位置需要加上刷新头和头部两项的偏移
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + 2, itemCount);
        }


        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + 2, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + 2, itemCount);
        }

        // A move is not re-mapped to shifted positions; the whole list is refreshed instead.
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };


    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter, RefreshHeaderBase header, LinearLayout headerLayout, LinearLayout footerLayout, FrameLayout loadMoreLayout) {
        this.innerAdapter = innerAdapter;
        this.refreshHeader = header;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.loadMoreLayout = loadMoreLayout;

        // Without this registration, inner notify calls would not reach the RecyclerView showing
        // this wrapper.
        this.innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public RecyclerView.Adapter getAdapter() {
        return this.innerAdapter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();

            // Fixed rows span all columns, while inner rows keep the previous lookup, fed the
            // inner index. With 3 columns, the header at position 1 gets 3, and position 5 is
            // asked of the old lookup as index 3.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup () {

                @Override
                public int getSpanSize(int position) {
                    // The adapter is read from the RecyclerView at call time and cast, so this
                    // lookup needs the view to still hold a HeaderFooterAdapter.
                    HeaderFooterAdapter adapter = (HeaderFooterAdapter) recyclerView.getAdapter();
                    if (isFullSpanType(adapter.getItemViewType(position))) {
                        return gridLayoutManager.getSpanCount();
                    } else if (originalSpanSizeLookup != null) {
                        return originalSpanSizeLookup.getSpanSize(position - 2);
                    } else {
                        return 1;
                    }
                }
            });
        }

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);

        // StaggeredGridLayoutManager has no span lookup, so full width is set per view through its
        // layout params when a fixed row is attached.
        if (isFullSpanType(getItemViewType(viewHolder.getLayoutPosition()))) {
            ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The four fixed rows exist even when the inner adapter is empty; with 3 inner items the
        // count is 7.
        return innerAdapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH_HEADER;
        }

        if (position == 1) {
            return TYPE_HEADER;
        }

        // With 3 inner items, positions 2 to 4 map to inner indexes 0 to 2, 5 is the footer and 6
        // the load-more row; anything else throws below.
        if (1 < position && position < innerAdapter.getItemCount() + 2) {
            return innerAdapter.getItemViewType(position - 2);
        }

        if (position == innerAdapter.getItemCount() + 2) {
            return TYPE_FOOTER;
        }

        if (position == innerAdapter.getItemCount() + 3) {
            return TYPE_LOAD_MORE;
        }

        throw new IllegalArgumentException("Wrong type! Position = " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER) {
            return new RefreshHeaderViewHolder(refreshHeader);
        }

        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(headerLayout);
        }

        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(footerLayout);
        }

        if (viewType == TYPE_LOAD_MORE) {
            return new LoadMoreViewHolder(loadMoreLayout);
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only inner rows are bound; the fixed rows show their views as given.
        if (1 < position && position < innerAdapter.getItemCount() + 2) {
            innerAdapter.onBindViewHolder(viewHolder, position - 2);
        }
    }

    private boolean isFullSpanType(int viewType) {
        return viewType == TYPE_REFRESH_HEADER ||
                viewType == TYPE_HEADER ||
                viewType == TYPE_FOOTER ||
                viewType == TYPE_LOAD_MORE;
    }


    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class RefreshHeaderViewHolder extends RecyclerView.ViewHolder {
        public RefreshHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }


}
