/*
 * Pairs a parent FilterEffect with an optional list of child effects to form a FilterItemData
 * node. The children are exposed both through getChildren() and through the SelectableItems pair
 * getItems()/getItemCount(). The node's selection flag is kept here and starts false. It is
 * separate from the effect's isSelected field, which backs isFeatured().
 */
package com.draletro.beauty.basic.filter.beautyfilter.effectdata;

import com.lemon.faceu.common.storage.FilterEffect;

import java.util.List;

class EffectNodeWrapper implements FilterItemData {
    private FilterEffect effectInfo;
    private List<FilterEffect> children;
    /**
     * This is local UI selection, written only through setSelected.
     */
    private boolean selected = false;

    EffectNodeWrapper(FilterEffect effectInfo, List<FilterEffect> list) {
        this.effectInfo = effectInfo;
        this.children = list;
    }

    @Override
    public Long getEffectId() {
        return Long.valueOf(effectInfo.getEffectId());
    }

    @Override
    public String getDisplayName() {
        return effectInfo.getDisplayName();
    }

    @Override
    public Boolean isFeatured() {
        return effectInfo.isSelected;
    }

    @Override
    public String getIconUrl() {
        return effectInfo.getIcon();
    }

    @Override
    public String getThumbUrl() {
        return effectInfo.clickIcon;
    }

    @Override
    public String getName() {
        return effectInfo.getName();
    }

    @Override
    public List<FilterEffect> getChildren() {
        return children;
    }

    @Override
    public FilterEffect getEffectInfo() {
        return effectInfo;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        // A null child list counts as zero items, because top-level nodes are built with null
        // children. getItems() still returns null in that case.
        return (children == null) ? 0 : children.size();
    }

    @Override
    public List<FilterEffect> getItems() {
        return children;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }
}
