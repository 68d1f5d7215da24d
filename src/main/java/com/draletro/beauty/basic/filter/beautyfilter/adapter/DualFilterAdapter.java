/*
 * Routes FilterAdapterContract calls to one of two adapters: a FilterAdapter for filterType 1 and
 * a FilterListAdapter for the others, both built with the same listener. Callers pick the adapter
 * with a type argument, while display mode changes go to both.
 */
package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage.SelectableItems;
import com.draletro.beauty.basic.filter.FilterOptions;

import java.util.HashMap;
import java.util.List;

public class DualFilterAdapter implements FilterAdapterContract {

    private BaseFilterAdapter filterAdapter;
    private BaseFilterAdapter childAdapter;

    public DualFilterAdapter(Context context, BaseFilterAdapter.FilterItemListener listener) {
        filterAdapter = new FilterAdapter(context, listener);
        childAdapter = new FilterListAdapter(context, listener);
    }

    @Override
    public RecyclerView.Adapter getFilterAdapter() {
        return filterAdapter;
    }

    @Override
    public RecyclerView.Adapter getChildAdapter() {
        return childAdapter;
    }

    @Override
    public void setDisplayMode(int displayMode) {
        filterAdapter.setDisplayMode(displayMode);
        childAdapter.setDisplayMode(displayMode);
    }


    @Override
    public void selectForType(long filterType, int position) {
        if(filterType == 1L) {
            filterAdapter.selectInFullscreen(position);
        } else {
            childAdapter.selectInFullscreen(position);
        }
    }

    @Override
    public void setFilterOptions(FilterOptions filterOptions) {
        // Options reach only the child adapter, so makeup state in bindItemHolder can apply only
        // there.
        childAdapter.setFilterOptions(filterOptions);
    }

    @Override
    public void notifyAdapterChanged(long filterType) {

        if(filterType == 1L) {
            filterAdapter.notifyDataSetChanged();
        } else {
            childAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setItems(long paramType, List<? extends SelectableItems> items) {
        // Type 1 groups go to filterAdapter and every other value to childAdapter.
        if (paramType == 1L) {
            filterAdapter.setGroups(items);
        } else {
            childAdapter.setGroups(items);
        }
    }

    @Override
    public void updateEffect(long filterType, FilterEffect effect, boolean isAnimate) {
        // This routing differs from the other methods: only type 2 reaches childAdapter, and every
        // other value, 1 included, goes to filterAdapter.
        if (filterType == 2L) {
            childAdapter.updateEffect(effect, isAnimate);
        } else {
            filterAdapter.updateEffect(effect, isAnimate);
        }
    }

    @Override
    public void select(long id) {
        // Selection by id always goes to filterAdapter, whose type-1 path in onItemClick handles
        // it.
        filterAdapter.select(id);
    }

    private boolean isSpecialType(FilterEffect effect) {
        int type = effect.type;
        return type == 6 ||
                type == 7 ||
                type == 8 ||
                type == 9;
    }

    @Override
    public void setFilterContent(String path, long filterType, FilterGroupInfo entry, HashMap<Long, Long> selectedIds, HashMap<Long, Long> parentIds) {
        if (filterType == 1L) {
            filterAdapter.setFilterContent(path, filterType, entry, selectedIds, parentIds);
        } else {
            childAdapter.setFilterContent(path, filterType, entry, selectedIds, parentIds);
        }
    }
}
