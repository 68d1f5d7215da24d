/*
 * Handles clicks on a list item that may have child filters, with separate paths by filter type.
 * For type 1, an item with the fixed id 90001 restores its remembered child; then the group is
 * toggled, and selection is enabled only when the item has no children. For other types, the
 * remembered child is reported to the listener. An item that is already selected is toggled and
 * returns true. Otherwise the click opens a different item's group, selects a featured item with
 * its remembered or first child, and returns false.
 */
package com.draletro.beauty.basic.filter.beautyfilter.click;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.SelectableItems;
import com.draletro.beauty.basic.filter.beautyfilter.FilterItemBase;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.ChildFilterItemData;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;

import java.util.List;

/**
 * 切换到有下载滤镜生效
 */

public class DownloadFilterClick extends BaseFilterClick {


    public DownloadFilterClick(FilterItemBase filterView, int position,
                               ChildFilterItemData filterInfo, SelectableItems filterItem,
                               BaseFilterAdapter filterAdapter, long filterType,
                               BaseFilterAdapter.FilterItemListener listener) {
        super(filterView, position, filterInfo, filterItem, filterAdapter, filterType, listener);
    }

    @Override
    boolean applyFilter(SelectableItems filterItem) {
        FilterItemData itemData = (FilterItemData) filterItem;
        if (filterType == 1) {
            // Only the fixed id 90001 restores a child. The item is marked selected, and its
            // parent-id entry is looked up first among its own children and then in filter
            // storage.
            if (effectId == 90001L) {
                filterAdapter.getSelectedIds().put(filterType, effectId);
                itemData.setSelected(true);
                filterAdapter.notifyDataSetChanged();
                Long pId = filterAdapter.getParentIds().get(90001L);
                if (pId != null) {
                    FilterEffect original = findChildEffect(itemData, pId);
                    if (original == null) {
                        original = AppCore.getInstance().getFilterStorageV2().getEffectById(pId);
                    }
                    if (original != null) {
                        listener.onEffectSelected(position, filterType, original, pId);
                    }
                }
            }
            // With children, selection is disabled and, if the group is not expanded, the position
            // is cleared before toggleGroup flips it. Without children, selection stays enabled.
            if (filterItem.getItemCount() > 0) {
                if (!filterAdapter.isGroupExpanded(filterItem)) {
                    listener.onPositionCleared(position);
                }
                listener.setSelectionEnabled(false);
            } else {
                listener.setSelectionEnabled(true);
            }
            filterAdapter.toggleGroup(filterItem);
        } else {
            // The remembered child is searched only among this item's children; if none matches,
            // the listener gets null for this type.
            Long pId = filterAdapter.getParentIds().get(effectId);
            if (pId != null) {
                FilterEffect original = findChildEffect(itemData, pId);
                listener.onEffectUpdated(filterType, original);
            }

            // 当前filterItem已经被选中
            if (filterView.isSelected()) {
                // An item that is already selected toggles its group and reselects in fullscreen,
                // then returns true so the base click runs its featured or position step.
                filterAdapter.toggleGroup(filterItem);
                filterAdapter.selectInFullscreen(effectId);
                return true;
            }

            boolean hasChildItem = filterItem.getItemCount() > 0;
            long selectEffectId = filterAdapter.getCurrentSelectedId();
            // Clicking a different item that has children clears the adapter's selection and
            // toggles this group; clicking the current item again skips this block.
            if (selectEffectId != effectId && hasChildItem) {
                listener.setSelectionEnabled(false);
                itemData.setSelected(true);
                filterAdapter.clearSelection();
                filterAdapter.toggleGroup(filterItem);
                filterAdapter.selectInFullscreen(effectId);
            }
            // Selection is disabled on this path whether or not the block above ran.
            listener.setSelectionEnabled(false);

            // Items without a data tag on the icon skip both the select step and the reposition
            // step.
            if (filterView.getTag(R.id.filter_data_key) != null) {
                if (filterInfo.isFeatured()) {
                    selectItem(effectId);
                    // Without a stored parent id no remembered child is looked up.
                    Long parentId = filterAdapter.getParentIds().get(effectId);
                    FilterEffect parentItemInfo = parentId == null ? null
                            : findChildEffect(itemData, parentId);
                    // Falls back to the first child, reread from effect storage instead of filter
                    // storage. With no children, nothing is reported.
                    if (parentItemInfo == null) {
                        List<FilterEffect> childEffects = itemData.getChildren();
                        if (childEffects != null && childEffects.size() > 0) {
                            parentItemInfo = AppCore.getInstance().getEffectStorageV2()
                                    .getEffectById(childEffects.get(0).getEffectId());
                        }
                    }
                    if (parentItemInfo != null) {
                        listener.onEffectSelected(position, filterType, parentItemInfo, effectId);
                    }
                } else {
                    filterAdapter.handleItemPosition(position);
                }
            }

            // False makes the base click skip its own featured and position step and go straight
            // to the level check.
            return false;
        }
        return true;
    }

    /**
     * Linear search by id. Returns null when there are no children or no match; on duplicate ids,
     * the first match wins.
     */
    private FilterEffect findChildEffect(FilterItemData itemData, long effectId) {
        if (itemData.getChildren() == null) {
            return null;
        }
        for (FilterEffect effect : itemData.getChildren()) {
            if (effect.getEffectId() == effectId) {
                return effect;
            }
        }
        return null;
    }

    @Override
    void applyDefault() {
        // Prefers the stored copy of the effect and falls back to the item's own info; -1 is
        // passed as the parent id.
        FilterEffect searchRet = AppCore.getInstance().getFilterStorageV2().getEffectById(filterInfo.getEffectId());
        if (searchRet == null) {
            searchRet = filterInfo.getEffectInfo();
        }
        listener.onEffectSelected(position, filterType, searchRet, -1L);
        filterAdapter.clearSelection();
    }
}
