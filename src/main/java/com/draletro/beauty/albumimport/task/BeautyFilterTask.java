/*
 * Fills a beauty filter adapter for one effect group. The group's children get the locally defined
 * face filters spliced in, an extras map records the detail effect id, and the group and all
 * first-level nodes go to the adapter. A default entry is then reported as selected through the
 * SelectionListener.
 */
package com.draletro.beauty.albumimport.task;

import android.content.Context;
import android.support.annotation.NonNull;

import com.draletro.beauty.albumimport.listener.SelectionListener;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterHelper;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BeautyFilterTask extends BaseTask {
    public static long defaultFilterId = 81001;

    private BaseFilterAdapter filterManager;
    private Context           context;
    private HashMap<Long, Long> extras;
    private SelectionListener resultListener;

    public BeautyFilterTask(long effectId, BaseFilterAdapter filterAdapter, @NonNull Context context,@NonNull SelectionListener selectionListener) {
        super(effectId);
        this.filterManager = filterAdapter;
        this.context = context;
        this.resultListener = selectionListener;
    }

    @Override
    protected void applyResult(EffectListInfo result, FilterGroupInfo item) {
        List<FilterEffect> faceFilters = BeautyFilterHelper.getFilterList(AppCore.getInstance().getContext());
        if (item != null) {

            List<FilterEffect> newList = new ArrayList<>();
            List<FilterEffect> cList = item.children;
            // max ends as the index of the last child whose type is 4, or as the last index when
            // no child has that type, and the face filters go right after it. For example, types
            // [1,4,4,2] give max 2, so the order is children 0 to 2, then the face filters, then
            // child 3.
            int max = cList.size()-1;
            for ( int p = 0 ; p < cList.size() ; p++) {
                if(cList.get(p).type == 4) {
                    max = p;
                }
            }
            for ( int p = 0 ; p <= max ; p++) {
                newList.add(cList.get(p));
            }
            newList.addAll(faceFilters);
            for ( int p = max+1 ; p < cList.size() ; p++) {
                newList.add(cList.get(p));
            }
            item.setChildren(newList);
        }

        // Built anew on each call. Its single key 90001 maps to the first child whose meta JSON
        // has detail_type 4, or to 0 when none matches or item is null.
        extras = new HashMap<>(1);
        long detailId = 0;
        for (FilterEffect e : item != null ? item.getChildren() : new ArrayList<FilterEffect>()) {
            int detailType;
            try {
                JSONObject obj = new JSONObject(e.getMeta());
                detailType = obj.optInt("detail_type");
            } catch (Exception exp) {
                exp.printStackTrace();
                // Unparseable meta counts as type 0, so that child is skipped rather than ending
                // the scan.
                detailType = 0;
            }
            if (4 ==  detailType) {
                detailId = e.getEffectId();
                break;
            }
        }
        extras.put(90001L,detailId );
        if (item != null) {
            filterManager.setFilterContent(result.urlPrefix, effectId, item, new HashMap<Long, Long>(), extras);
        }

        List<FilterItemData> data = FilterConfig.loadEffectNodes(context, result.getFirsts(),effectId);

        filterManager.setGroups(data);

        //设置默认显示特定面部缩小滤镜
        List<FilterEffect> list = item != null ? item.getChildren() : new ArrayList<FilterEffect>();
        for (FilterEffect fe : list){

            // A thin-face id match is reported and ends the scan. A match on defaultFilterId is
            // reported but the loop goes on, so a later thin-face match is reported after it.
            if (String.valueOf(fe.getEffectId()).equals(FilterConfig.getThinFaceId())){
                resultListener.notifySelected(fe);
                return;
            }
            if (fe.getEffectId() == defaultFilterId) {
                resultListener.notifySelected(fe);
            }
        }

    }

    public HashMap<Long, Long> getExtras() {
        return extras;
    }
}
