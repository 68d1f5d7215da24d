/*
 * Operations a filter screen uses to drive a pair of adapters, one for top-level filters and one
 * for child lists. Most calls take a type argument that chooses which adapter receives content,
 * groups, status updates or refreshes.
 */
package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.support.v7.widget.RecyclerView;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage.SelectableItems;
import com.draletro.beauty.basic.filter.FilterOptions;

import java.util.HashMap;
import java.util.List;

public interface FilterAdapterContract {

    RecyclerView.Adapter getFilterAdapter();

    RecyclerView.Adapter getChildAdapter();

    void select(long id);

    void notifyAdapterChanged(long adapterType);

    /**
     * The position argument is passed on unchanged to the chosen adapter.
     */
    void selectForType(long adapterType, int position);

    void setFilterOptions(FilterOptions filterOptions);

    void setFilterContent(String path, long filterType, FilterGroupInfo entry,
                          HashMap<Long, Long> selectedIds, HashMap<Long, Long> parentIds);

    void setItems(long adapterType, List<? extends SelectableItems> items);

    void updateEffect(long adapterType, FilterEffect effect, boolean isAnimate);

    void setDisplayMode(int mode);
}
