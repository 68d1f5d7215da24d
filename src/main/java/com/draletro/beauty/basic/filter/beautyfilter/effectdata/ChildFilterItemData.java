/*
 * Read-only view of one leaf filter effect: its id, featured flag, icon and thumbnail URLs, names
 * and the underlying FilterEffect.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effectdata;

import com.lemon.faceu.common.storage.FilterEffect;

public interface ChildFilterItemData {
    Long getEffectId();

    Boolean isFeatured();

    String getIconUrl();

    String getThumbUrl();

    String getDisplayName();

    FilterEffect getEffectInfo();

    String getName();
}
