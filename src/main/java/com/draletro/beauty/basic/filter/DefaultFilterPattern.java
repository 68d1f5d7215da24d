/*
 * Handles the looks panel, which stores its choice under the fixed group id 10. Each selection is
 * reported to stats, given to FilterDataManager, saved in the config store under
 * user_style_select_id and announced with an OriginalStyleEvent on EventCenter. onItemSelected and
 * onFilterApplied both set currentId, and the two slider callbacks build their strength key from
 * it, so a selection must come first for slider moves to be saved against the right effect. The
 * fragment passed in is told which effect was chosen so its cycler can follow.
 */
package com.draletro.beauty.basic.filter;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.FilterSwitchEvent;
import com.lemon.faceu.common.event.OriginalStyleEvent;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basic.filter.list.LooksFilterFragment;
import com.draletro.beauty.basic.filter.looks.LooksFilterManager;
import com.draletro.beauty.effect.FilterCycler;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.List;

public class DefaultFilterPattern implements FilterPanelPattern {

    public static final String CLICK_WAY = "click_way";
    public static final String CLICK_NORMAL = "normal";

    private BaseFilterFragment.OnFilterActionListener callback;

    private FilterDataManager styleManager;
    private LooksFilterFragment fragment;
    /**
     * Set by onItemSelected or onFilterApplied. It stays zero until one of them runs, and the
     * slider callbacks read it.
     */
    private long currentId;

    public DefaultFilterPattern(LooksFilterFragment fragment) {
        this.fragment = fragment;
        this.styleManager = FilterDataManager.getInstance();
    }

    @Override
    public void setItemListener(BaseFilterFragment.OnFilterActionListener listener) {
        this.callback = listener;
    }

    @Override
    public void sendStyleEvent(String effectName, int position, FilterGroupInfo selectedGroup, FilterCycler styleChangeListener) {
         // Posts nothing when the name is null or empty, or when the group or the cycler is
         // missing.
         if (StringUtils.isNullOrEmpty(effectName) || selectedGroup == null || styleChangeListener == null) {
            return;
        }

        String direction;
        // Compares the new position with the cycler's current index. Position 3 against index 2
        // gives NEXT, while an equal or lower position, such as 2 against 2, gives PREV.
        if (position > styleChangeListener.getCurrentIndex()) {
            direction = FilterSwitchEvent.NEXT_DIRECTION;
        } else {
            direction = FilterSwitchEvent.PREV_DIRECTION;
        }

        // 上报用户选择的特效信息
        FilterSwitchEvent stats = new FilterSwitchEvent();
        stats.startTime = selectedGroup.id;
        stats.filterName = effectName;
        stats.direction = direction;
        // The group name is the style_title resource text, whatever group is passed in.
        stats.groupName = AppCore.getInstance().getContext().getString(R.string.style_title);
        EventCenter.getInstance().post(stats);
    }

    @Override
    public void applyDefaultStyle(FilterGroupInfo[] groups, HashMap<Long, Long> filterIdMap) {
        // Only the entry under getSelectedId (10) is used, and the groups array is not read. With
        // no entry, nothing is selected, stored or posted.
        Long id = filterIdMap.get(getSelectedId());
        if (id == null) {
            return;
        }
        if (id != null && styleManager != null) {
            styleManager.selectFilter(id);
        }

        // Uses the same key that onItemSelected writes, so whichever of the two ran last decides
        // the stored value.
        AppCore.getInstance().getConfigStoreImpl().setString("user_style_select_id", String.valueOf(id));

        // The event carries false only for id 5000000 and true for any other id.
        boolean isEnable = id != 5000000L;
        OriginalStyleEvent styleEvent = new OriginalStyleEvent(isEnable);
        EventCenter.getInstance().post(styleEvent);
    }

    @Override
    public List<FilterItem> getItems() {
        return FilterItem.createList();
    }

    @Override
    public void onItemSelected(long id, int position) {
        currentId = id;
        HashMap<String, String> report = new HashMap<>();

        // The panel has no rows of its own (getItems is empty), so the name comes from the stored
        // effect; the no-look id 5000000 has none and reports an empty name.
        FilterEffect selected = AppCore.getInstance().getEffectStorageV2().getEffectById(id);
        String name = selected != null ? selected.getDisplayName() : "";
        report.put("looks", name);
        report.put("looks_id", String.valueOf("" + id));
        report.put(CLICK_WAY, CLICK_NORMAL);
        StatsReporter.reportMap("click_special_effect_looks", report, ReportChannel.TOUTIAO);

        // Switches LooksFilterManager to the looks group before the filter is selected and stored.
        LooksFilterManager.getInstance().useLooksGroup();

        if (styleManager != null) {
            styleManager.selectFilter(id);
        }

        AppCore.getInstance().getConfigStoreImpl().setString("user_style_select_id", String.valueOf(id));

        boolean isSelected = id != 5000000L;
        OriginalStyleEvent styleEvent = new OriginalStyleEvent(isSelected);
        EventCenter.getInstance().post(styleEvent);

        // Position 0 tells the fragment -1, and the callback's flag is true. Any other position is
        // reported as position minus one, so position 3 is compared with the cycler index as 2. It
        // uses a new group whose id 10 matches getSelectedId.
        if (position != 0) {
            FilterGroupInfo selectedGroup = new FilterGroupInfo();
            selectedGroup.id = 10L;
            sendStyleEvent(name, position - 1, selectedGroup, fragment.styleChangeListener);
            fragment.onFilterSelected(id);
        } else {
            fragment.onFilterSelected(-1L);
            // Only when the fragment is not resumed is the looks manager also put into mode 0.
            if (!fragment.isResumed()) {
                LooksFilterManager.getInstance().setMode(0);
            }
        }

        if (callback != null) {
            // Repeats the storage lookup for the same id and hands the result to the callback
            // unchanged.
            FilterEffect getFilterEffect = AppCore.getInstance().getEffectStorageV2().getEffectById(id);
            callback.onEffectSelected(getFilterEffect, position == 0);
        }

    }

    @Override
    public void onFilterApplied(int position, long id, FilterEffect getFilterEffect) {
         // Unlike onItemSelected, takes the id from the effect rather than from the id argument.
         // It also leaves FilterDataManager, the config store and the fragment alone.
         currentId = getFilterEffect.effectId;
        LooksFilterManager.getInstance().useLooksGroup();

        HashMap<String, String> report = new HashMap<>();
        report.put("looks", getFilterEffect.getDisplayName());
        report.put("looks_id", String.valueOf("" + getFilterEffect.getEffectId()));
        report.put(CLICK_WAY, CLICK_NORMAL);
        StatsReporter.reportMap("click_special_effect_looks", report, ReportChannel.TOUTIAO);

        // The callback gets the stored effect for currentId, and its flag is always false.
        FilterEffect getCurrentFilterEffect = AppCore.getInstance().getEffectStorageV2().getEffectById(currentId);
        if (callback != null) {
            callback.onEffectSelected(getCurrentFilterEffect, false);
        }
    }

    @Override
    public void onEditRequested(int position) {

    }

    @Override
    public void onFilterChanged(FilterEffect getFilterEffect) {

    }

    @Override
    public void onLevelTouchEnd() {

    }

    @Override
    public void onLevelChanged(int level) {
        // The key is the slider type plus currentId. sys_last_style_slide_type 1 selects
        // Sytle_Makeup and any other value Sytle_Filter, so currentId 42 with flag 0 gives
        // Sytle_Filter42.
        String sliderType = "Sytle_Filter";

        int flag = AppCore.getInstance().getConfigStoreImpl().getInt(
                "sys_last_style_slide_type", 0);
        if (flag == 1) {
            sliderType = "Sytle_Makeup";
        }
        // Saves with false while dragging; onLevelStop saves the same key with true.
        FilterStrengthManager.getInstance().saveStrength(sliderType + currentId, 15, level, false);
        // currentId is narrowed to int for the callback.
        callback.onFilterChanged(15, (int) currentId);
    }

    @Override
    public void onLevelStop(int level) {
        String sliderType = "Sytle_Filter";

        int flag = AppCore.getInstance().getConfigStoreImpl().getInt(
                "sys_last_style_slide_type", 0);
        if (flag == 1) {
            sliderType = "Sytle_Makeup";
        }
        FilterStrengthManager.getInstance().saveStrength(sliderType + currentId, 15, level, true);
        callback.onFilterChanged(15, (int) currentId);
    }

    @Override
    public long getSelectedId() {
        // The fixed id 10 is the filterIdMap key and the only id the fragment loads.
        // onItemSelected builds its group with the same id.
        return 10L;
    }
}
