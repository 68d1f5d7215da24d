/*
 * Presenter behind the filter panel that turns item actions into filter selection, strength
 * storage, switch events and analytics reports. onFilterApplied records the chosen effect id, and
 * the level callbacks that follow save strength under that id with level type 5, then tell the
 * listener set through setItemListener. sendStyleEvent posts a FilterSwitchEvent whose direction
 * comes from comparing the tapped position with the FilterCycler's index. applyDefaultStyle pushes
 * the mapped filter ids of the given groups to FilterDataManager.
 */
package com.draletro.beauty.basic.filter;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basic.filter.looks.LooksFilterManager;
import com.draletro.beauty.effect.FilterCycler;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterPresenter implements FilterPanelPattern {

    public static final int SPECIAL_TYPE = 2;
    private static final int DEFAULT_INTENSITY = 80;
    private BaseFilterFragment.OnFilterActionListener listener;
    public static final String CLICK_WAY = "click_way";
    public static final String FILTER_KEY = "filter";
    public static final String FILTER_ID_KEY = "filter_id";
    public static final String NORMAL_CLICK_WAY = "normal";
    /**
     * Id of the last applied effect, zero until onFilterApplied runs; level changes are saved
     * under it.
     */
    private long currentEffectId;
    private FilterDataManager filterManager = FilterDataManager.getInstance();

    @Override
    public void setItemListener(BaseFilterFragment.OnFilterActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendStyleEvent(String itemName, int position, FilterGroupInfo groupInfo, FilterCycler filterCycler) {
        if (StringUtils.isNullOrEmpty(itemName) || groupInfo == null
                || filterCycler == null) {
            return;
        }

        String orientation;
        // Only a strictly greater position counts as next. With the cycler at index 3, position 5
        // gives NEXT_DIRECTION, while positions 3 and 1 both give PREV_DIRECTION.
        if (position > filterCycler.getCurrentIndex()) {
            orientation = FilterSwitchEvent.NEXT_DIRECTION;
        } else {
            orientation = FilterSwitchEvent.PREV_DIRECTION;
        }

        FilterSwitchEvent event = new FilterSwitchEvent();
        // The group's id is carried in the event's startTime field.
        event.startTime = groupInfo.id;
        event.filterName = itemName;
        event.direction = orientation;
        event.groupName = AppCore.getInstance().getContext().getString(R.string.str_filter);

        EventBus.getInstance().post(event);
    }


    @Override
    public void applyDefaultStyle(final FilterGroupInfo[] groups, final HashMap<Long, Long> map) {
        List<Long> filterIds = new ArrayList<>();
        // Groups with no entry in the map are skipped, so the list can be shorter than the group
        // array or empty; it is still passed on as it stands.
        for (FilterGroupInfo group : groups) {
            if (map.get(group.id) != null) {
                filterIds.add(map.get(group.id));
            }
        }
        if (filterManager != null) {
            filterManager.updateSelectedFilters(filterIds);
        }
    }


    @Override
    public void onFilterApplied(int position, long itemId, FilterEffect filterEffect) {
        currentEffectId = filterEffect.effectId;
        LooksFilterManager.getInstance().useDefaultGroup();
        // The listener gets the effect read again from filter storage by id, not the instance the
        // caller passed in.
        FilterEffect dynaEffect = AppCore.getInstance().getFilterStorageV2().getEffectById(currentEffectId);
        if (listener != null)
            listener.onEffectApplied(dynaEffect);
    }

    @Override
    public void onFilterChanged(FilterEffect filterEffect) {
        StatsReporter.reportMap("click_special_effect_filter", buildReportParams(filterEffect.getEffectId(), filterEffect.getDisplayName()),
                ReportChannel.TOUTIAO);
    }

    private Map<String, String> buildReportParams(long effectId, String nameForReport) {
        Map<String, String> params = new HashMap<>(2);
        params.put(CLICK_WAY, NORMAL_CLICK_WAY);
        // The id goes in as its decimal string, so 42 becomes "42", and the click way is always
        // "normal".
        params.put(FILTER_ID_KEY, effectId + "");
        params.put(FILTER_KEY, nameForReport);
        return params;
    }

    @Override
    public void onLevelChanged(int strength) {
        // Differs from onLevelStop only in the last saveStrength argument, false here and true
        // there; both use the current effect id and type 5, then notify the listener with that id
        // cast to int.
        FilterStrengthManager.getInstance().saveStrength(currentEffectId + "", 5, strength, false);
        listener.onFilterChanged(5, (int) currentEffectId);
    }

    @Override
    public void onLevelStop(int strength) {
        FilterStrengthManager.getInstance().saveStrength(currentEffectId + "", 5, strength, true);
        listener.onFilterChanged(5, (int) currentEffectId);
    }

    @Override
    public void onLevelTouchEnd() {

    }

    @Override
    public long getSelectedId() {
        return 3;
    }


    @Override
    public List<FilterItem> getItems() {
        return null;
    }

    @Override
    public void onItemSelected(long itemId, int position) {
    }

    @Override
    public void onEditRequested(int position) {
    }
}
