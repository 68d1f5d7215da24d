/*
 * Parent-node view of a filter effect: the same fields as a leaf plus an optional child list and a
 * writable selection flag. It extends SelectableItems over FilterEffect, so nodes can act as
 * selectable groups of child effects.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effectdata;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.SelectableItems;

import java.util.List;

public interface FilterItemData extends SelectableItems<FilterEffect> {
    List<FilterEffect> getChildren();

    Long getEffectId();

    Boolean isFeatured();

    String getIconUrl();

    String getThumbUrl();

    String getDisplayName();

    FilterEffect getEffectInfo();

    String getName();

    void setSelected(boolean selected);
}
