/*
 * Passes the located filter group to a FilterListAdapter with an empty map, or asks it to show
 * placeholders when no group matched; a null adapter makes both cases do nothing.
 */
package com.draletro.beauty.albumimport.task;

import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.basic.filter.list.FilterListAdapter;

import java.util.HashMap;

public class FilterTask extends BaseTask {
    private FilterListAdapter filter;

    public FilterTask(long effectId, FilterListAdapter filterList) {
        super(effectId);
        this.filter = filterList;
    }

    @Override
    protected void applyResult(EffectListInfo result, FilterGroupInfo item) {
        if (item != null) {
            if (filter != null) {
                filter.setFilterContent(result.urlPrefix, effectId, item, new HashMap<Long, Long>());
            }
        } else if (filter != null) {
            filter.showPlaceholders();
        }
    }
}
