/*
 * Extends a base filter adapter by placing a caller-supplied list of FilterItem rows ahead of the
 * base adapter's own rows in a single RecyclerView. getHeaderCount returns the list length.
 * getItemCount, getItemViewType, mapPosition and the base bind call all shift positions by that
 * count, so list rows sit at 0..n-1 and base item k shows at n+k. Binding a list row draws its
 * name and icon, and highlights it when its id matches the stored selection for the current
 * filterType. Tapping a row stores its id in filterSelections, reports it to the callback and
 * rebinds every row.
 */
package com.draletro.beauty.basic.filter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.basic.filter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.FilterPanelFragment;
import com.draletro.beauty.basic.filter.FilterItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class FilterListAdapter extends BaseFilterAdapter {

    /**
     * Rows shown before the base rows. This may be null, and every count and offset below then
     * treats it as empty.
     */
    private java.util.List<FilterItem> filterList;
    /**
     * Kept here as well as passed to super, so onItemClick can report list taps directly.
     */
    private FilterPanelFragment.ItemSelectListener callback;

    public FilterListAdapter(Context context, FilterPanelFragment.ItemSelectListener callback, List<FilterItem> filterList) {
        super(context, callback);
        this.filterList = filterList;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // List rows come first, so a row is a list row when its position is below the list length.
        if (getItemViewType(position) == VIEW_TYPE_FILTER) {
            final FilterItem filter = filterList.get(position);
            final long filterId = filter.getId();

            BaseFilterAdapter.FilterViewHolder filterViewHolder = (BaseFilterAdapter.FilterViewHolder) holder;

            filterViewHolder.nameView.setText(filter.getName());

            int source = filter.getAlternateIcon();
            // The alternate icon is used only while displayMode is 0 and the alternate is
            // non-zero; in every other case the regular icon is drawn.
            if (displayMode == 0 && source != 0) {
                filterViewHolder.iconView.setResources(source, filter.getIconStyle());
            } else {
                filterViewHolder.iconView.setResources(filter.getIcon(), filter.getIconStyle());
            }

            // A row is highlighted only when selection is allowed and the stored id for filterType
            // equals this row's id. The null check covers the case where nothing has been chosen
            // for filterType yet.
            if (isItemSelectable() && filterSelections.get(filterType) != null && filterSelections.get(filterType) == filterId) {
                // Records the matching position in the base class's selectedPosition as a side
                // effect of binding.
                super.selectedPosition = position;
                filterViewHolder.iconView.setSelected(true);
                filterViewHolder.contentLayout.setSelected(true);
            } else {
                // Both views are reset explicitly because RecyclerView reuses holders, which may
                // still carry an earlier row's selected state.
                filterViewHolder.iconView.setSelected(false);
                filterViewHolder.contentLayout.setSelected(false);
            }

            // The listener captures the position at bind time. onItemClick ends with
            // notifyDataSetChanged, so every row is rebound and gets a fresh listener.
            filterViewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position);
                }
            });
        } else {
            // Base rows are passed to the base bind with the list length removed. For example,
            // with 4 list rows, adapter position 6 binds base item 2.
            super.onBindViewHolder(holder, position - (filterList != null ? filterList.size(): 0));
            BaseFilterAdapter.FilterViewHolder viewHolder = (BaseFilterAdapter.FilterViewHolder) holder;
            // Only the last row of the whole adapter gets a 10 dp right margin. Other rows are set
            // back to 0, because a reused holder may have been the last row before.
            if (position + 1 == getItemCount()) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.getContentLayout().getLayoutParams();
                params.rightMargin = MiscUtil.dpToPxApp(10.0f);
                viewHolder.getContentLayout().setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.getContentLayout().getLayoutParams();
                params.rightMargin = 0;
                viewHolder.getContentLayout().setLayoutParams(params);
            }
        }
    }

    /**
     * Position is a list index, so this applies only to list rows 0..n-1. The selection is stored
     * before the callback runs, and the full rebind then moves the highlight to the new row.
     */
    public void onItemClick(int position) {
        FilterItem filter = filterList.get(position);
        filterSelections.put(filterType, filter.getId());

        callback.onItemSelected(filter.getId(), position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With a null or empty list this defers entirely to the base; otherwise positions below
        // the list length are filter rows.
        if (filterList == null || filterList.size() == 0 || position >= getHeaderCount()) {
            return super.getItemViewType(position);
        } else {
            return VIEW_TYPE_FILTER;
        }
    }

    @Override
    public int getItemCount() {
        // The total is the base's own rows plus one row per list item.
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public int mapPosition(int virtulPos) {
        // Converts a base item index to an adapter position by adding the list length, the reverse
        // of the shift in onBindViewHolder. For example, base item 0 with 3 list rows maps to 3.
        return virtulPos + (filterList != null ? filterList.size(): 0);
    }

    @Override
    public void selectPosition(int position) {
        // The base shifts past the list's own rows (getHeaderCount); LooksFilterAdapter does the same.
        super.selectPosition(position);
    }

    @Override
    public int getHeaderCount() {
        return filterList != null ? filterList.size() : 0;
    }

    @Override
    protected void onPositionChanged(int position) {
        // Stores the new position in this class's own selectedPosition field.
        selectedPosition = position;
    }

    public List<FilterItem> getFilterList() {
        return filterList;
    }

    @Override
    protected int findExtraPosition(long filterId) {
        if (filterList != null) {
            int size = filterList.size();
            for (int i = 0; i < size; i++) {
                if (filterList.get(i).getId() == filterId) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterViewType {
    }

    public final static int VIEW_TYPE_FILTER = 1;
    public final static int VIEW_TYPE_OTHER = 2;

    int selectedPosition;
}
