/*
 * Handles clicks on a list item whose filter takes effect from local data. Applying it stores this
 * click's effect id as the parent of the clicked item's id and re-enables selection. The default
 * path sets the type's selection to a fixed id and reports the item to the listener.
 */
package com.draletro.beauty.basic.filter.beautyfilter.click;

import com.lemon.faceu.common.storage.SelectableItems;
import com.draletro.beauty.basic.filter.beautyfilter.FilterItemBase;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.ChildFilterItemData;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;

/**
 * 切换到本地滤镜生效
 */

public class ApplyFilterClick extends BaseFilterClick {


    public ApplyFilterClick(FilterItemBase filterView, int position,
                            ChildFilterItemData filterInfo, SelectableItems filterItem,
                            BaseFilterAdapter filterAdapter, long filterType,
                            BaseFilterAdapter.FilterItemListener listener) {
        super(filterView, position, filterInfo, filterItem, filterAdapter, filterType, listener);
    }

    @Override
    boolean applyFilter(SelectableItems filterItem) {
        FilterItemData itemData = (FilterItemData) filterItem;
        // The item's id is mapped to this click's effect id; FilterListAdapter reads this entry
        // back through getParentIds() to restore the chosen effect.
        filterAdapter.getParentIds().put(itemData.getEffectId(), effectId);
        listener.setSelectionEnabled(true);
        return true;
    }

    @Override
    void applyDefault() {
        // Sets the selected id for this type to the fixed value 90001, the same id
        // DownloadFilterClick checks for when the type is 1.
        filterAdapter.getSelectedIds().put(filterType, 90001L);
        FilterItemData filterItemData = (FilterItemData) filterItem;
        listener.onEffectSelected(position, filterType, filterInfo.getEffectInfo(),
                filterItemData.getEffectId());
        filterAdapter.notifyGroupChanged(position);
    }
}
