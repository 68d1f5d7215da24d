/*
 * Adapts one FilterEffect to ChildFilterItemData by reading the wrapped effect on each call. It
 * keeps a reference rather than a copy, so later changes to that effect show up through the
 * getters.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effectdata;

import android.text.TextUtils;

import com.lemon.faceu.common.storage.FilterEffect;

class EffectItemWrapper implements ChildFilterItemData {
    private FilterEffect effectInfo;

    EffectItemWrapper(FilterEffect effectInfo) {
        this.effectInfo = effectInfo;
    }

    @Override
    public Long getEffectId() {
        return effectInfo.effectId;
    }

    @Override
    public String getDisplayName() {
        // Uses the raw name field when displayName is null or empty. Otherwise the effect's own
        // getDisplayName() supplies the text.
        if (TextUtils.isEmpty(effectInfo.displayName)) {
            return effectInfo.name;
        } else {
            return effectInfo.getDisplayName();
        }
    }

    @Override
    public Boolean isFeatured() {
        // The featured flag comes from the effect's isSelected field.
        return effectInfo.isSelected;
    }

    @Override
    public String getIconUrl() {
        return effectInfo.icon;
    }

    @Override
    public String getThumbUrl() {
        // The thumbnail is the effect's clickIcon.
        return effectInfo.clickIcon;
    }

    @Override
    public String getName() {
        return effectInfo.getName();
    }

    @Override
    public FilterEffect getEffectInfo() {
        return effectInfo;
    }
}
