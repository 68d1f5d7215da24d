/*
 * Fills a beauty filter adapter with the matching group plus a map of preset parameters, then with
 * every first-level node. loadPresets builds the preset map from the makeup id list that
 * FilterUpdateExecutor loads and from the detail-type table in FilterConfig.
 */
package com.draletro.beauty.albumimport.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;
import com.draletro.beauty.update.FilterUpdateExecutor;

import java.util.HashMap;
import java.util.List;

public class PresetFilterTask extends BaseTask {
    private BaseFilterAdapter filterManager;
    private Context           context;
    private HashMap<Long, Long> presetParams = new HashMap<>();


    public PresetFilterTask(long effectId, BaseFilterAdapter filterAdapter, @NonNull Context context) {
        super(effectId);
        this.filterManager = filterAdapter;
        this.context = context;
    }

    @Override
    protected void applyResult(EffectListInfo result, FilterGroupInfo item) {
        List<FilterItemData> data = FilterConfig.loadEffectNodes(context, result.getFirsts(),
                effectId);
        // Runs before setFilterContent so the adapter receives the filled map. presetParams is a
        // single field, so repeated calls overwrite the same keys.
        loadPresets();
        if (item != null) {
            filterManager.setFilterContent(result.urlPrefix, effectId, item, new HashMap<Long, Long>(), presetParams);
        }
        filterManager.setGroups(data);
    }



    private long getPresetValue(int type) {
        // The map value is unboxed, so the entry for type must exist.
        return FilterConfig.getDetailTypeMap().get(type).intValue();
    }

    public void loadPresets() {
        FilterUpdateExecutor paramsLoader = new FilterUpdateExecutor();
        List ids = paramsLoader.loadMakeupIds();
        // Keys 201 to 204 are set only when at least one makeup id exists. Key 90001 also needs a
        // fifth id and takes the element at index 4 as it is, through a raw map.
        if (ids != null && ids.size() > 0) {
            presetParams.put(201L, getPresetValue(6));
            presetParams.put(203l, getPresetValue(7));
            presetParams.put(202l, getPresetValue(9));
            presetParams.put(204l, getPresetValue(8));
            if (ids.size() > 4) {
                ((HashMap) presetParams).put(90001L, ids.get(4));
            }
        }
    }

    public HashMap<Long, Long> getPresets() {
        return presetParams;
    }
}
