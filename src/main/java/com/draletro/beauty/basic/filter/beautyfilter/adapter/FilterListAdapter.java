/*
 * Restores the filter list's selection when a filter group loads, then records the download status
 * of each listed effect. It first tells the listener that no effect is active. If an item is
 * currently selected, it looks up that item's stored parent id, loads the effect from filter
 * storage and reports it, unless the detail-type map maps the effect's type to that same effect
 * id. The status pass is posted to the main handler, so the list is redrawn only after these
 * listener calls.
 */
package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;

import java.util.Map;

/***
 * 滤镜列表页面的adapter
 */

public class FilterListAdapter extends BaseFilterAdapter {


    public FilterListAdapter(Context context, FilterItemListener listener) {
        super(context, listener);
    }

    @Override
    public void loadFilterGroup(FilterGroupInfo filterGroup) {
        // 无滤镜选择
        listener.onEffectUpdated(filterType, null);

        // Only a positive current id counts as a selection; zero or a negative id leaves the
        // cleared state from the call above.
        if (getCurrentSelectedId() > 0) {
            // The stored Long may be missing; then no effect is restored and the selection stays cleared.
            Long itemId = getParentIds().get(getCurrentSelectedId());
            FilterEffect effectInfo = itemId == null ? null : AppCore.getInstance().getFilterStorageV2().getEffectById(itemId);
            if (effectInfo != null) {
                Map<Integer, Integer> detailMap = FilterConfig.getDetailTypeMap();
                if (detailMap != null) {
                    Integer effectId = detailMap.get(effectInfo.type);
                    // A matching entry in the detail map reports null, which keeps the effect
                    // cleared. For example, if the type maps to 5, an effectId of 5 reports null
                    // and an effectId of 6 reports the effect.
                    if (effectId != null && effectId.intValue() == effectInfo.effectId.longValue()) {
                        listener.onEffectUpdated(filterType, null);
                    } else {
                        listener.onEffectUpdated(filterType, effectInfo);
                    }
                } else {
                    listener.onEffectUpdated(filterType, effectInfo);
                }
            }
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only ids not yet in effectStates are added, so a status that is already recorded
                // is kept and not overwritten from storage.
                for (FilterEffect effect : filterEffects) {
                    FilterEffect tempEffect = AppCore.getInstance().getFilterStorageV2().getEffectById(effect.getEffectId());
                    if (tempEffect != null) {
                        if (!effectStates.containsKey(tempEffect.getEffectId())) {
                            effectStates.put(tempEffect.getEffectId(), tempEffect.getDownloadStatus());
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });
    }
}
