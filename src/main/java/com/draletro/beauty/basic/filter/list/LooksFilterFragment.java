/*
 * Runs the looks panel, a list of looks built by a FilterCycler from the first effect group, with
 * an extra entry placed at the top. It keeps a strength slider and a two-button radio group in
 * step with the selected look. Each look's strength is stored in FilterStrengthManager under a key
 * made of a prefix and the look id. The prefix depends on which radio button is checked, and the
 * chosen button is also saved to config, where it sets the slider dot colour. A
 * "FilterSelectEvent" arriving from elsewhere resets group 10's selection to 5000000. The fragment
 * listens for that event from onResume until onDestroy.
 */
package com.draletro.beauty.basic.filter.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage2.SysConfigStorage2;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.basic.filter.DefaultFilterPattern;
import com.draletro.beauty.basic.filter.FilterPanelFragment;
import com.draletro.beauty.basic.filter.looks.LooksFilterManager;
import com.draletro.beauty.effect.FilterCycler;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.update.StyleUpdateExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class LooksFilterFragment extends FilterPanelFragment {
    /**
     * This instance supplies the current look id through getStyleValue and the enabled state
     * through isValid.
     */
    StyleUpdateExecutor lookManager;

    private RadioGroup styleRadioGroup;
    private int circleDotColor;
    /**
     * init takes at most one id from this queue each time it runs.
     */
    private Queue<Long> pendingLookIds;
    private boolean hidden;

    /**
     * 当前选中的lookId
     */
    private long selectedLookId = -1L;

    public LooksFilterFragment() {
        simplePattern = new DefaultFilterPattern(this);
        lookManager = StyleUpdateExecutor.getInstance();
        pendingLookIds = new LinkedList<>();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_style_filter;
    }

    FilterCycler.FilterSelectListener modelLoadListener = new FilterCycler.FilterSelectListener() {

        @Override
        public void onItemSelected(final int position, final long filterId, FilterEffect item, final boolean fromUser) {
            if (item == null) {
                return;
            }

            selectedLookId = item.getEffectId();

            // 重新读取一次数据
            final FilterEffect stored = AppCore.getInstance().getEffectStorageV2().getEffectById(item.getEffectId());
            final FilterEffect data = stored != null ? stored : item;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectItem(position, filterId, data, fromUser, true);
                    //维持filter level 与状态的统一
                    if (filterId == 3L && levelAdjustBar != null) {
                        if (position > 0) {
                            int level = FilterStrengthManager.getInstance().get(getFaceKeyPrefix() + String.valueOf(item.getEffectId()), item.type);
                            levelAdjustBar.setFaceModelLevel(level);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void loadData() {
        if (styleChangeListener == null) {
            styleChangeListener = new FilterCycler(addCharismaLook(effects[0]), !keepFilterMap);
            if (getMappedId(10L) != -1 && !keepFilterMap) {
                styleChangeListener.setSelectedId(getMappedId(10L));
            }
            styleChangeListener.setOnSelectListener(modelLoadListener);
        }
    }

    FilterGroupInfo addCharismaLook(FilterGroupInfo filterGroupInfo) {
        // The child list is copied into a new ArrayList, so inserting at index 0 leaves the
        // original group's list untouched. Every original child moves one index later.
        FilterGroupInfo result = new FilterGroupInfo(filterGroupInfo);
        result.setChildren(new ArrayList<>(filterGroupInfo.getChildren()));

        FilterEffect none = new FilterEffect();
        FilterEffect charisma = new FilterEffect();
        // Id 500001 marks the charisma entry. reportLookClick checks for this same id to pick its
        // display name.
        charisma.setEffectId(500001L);
        charisma.setDisplayName(AppCore.getInstance().getContext().getString(R.string.str_style_charisma));

        result.getChildren().add(0, charisma);
        return result;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // If group 10 has a known index, the list is scrolled to it.
        int position = getFilterIndex(10L);
        if (position != -1) {
            scrollToPosition(position);
        }

        styleRadioGroup = (RadioGroup) v.findViewById(R.id.style_radio_group);

        styleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The report uses the look that is currently active, taken from lookManager, not
                // selectedLookId.
                reportLookClick(checkedId);
                // The saved slide type is 1 for the beauty button and 0 for the other one.
                // applyDotColor reads the same 0 and 1 values.
                int slideType = R.id.radio_beauty == checkedId ? 1 : 0;

                // The key is built after the button has changed, so the slider shows the strength
                // stored for the newly chosen side, with 15 as the default.
                String faceKey = getCurrentFaceKey();
                if (levelAdjustBar != null) {
                    int faceModelLevel = FilterStrengthManager.getInstance().get(faceKey, 15);
                    levelAdjustBar.setFaceModelLevel(faceModelLevel);
                }

                SysConfigStorage2 configStorage = AppCore.getInstance().getConfigStoreImpl();
                configStorage.setInt("sys_last_style_slide_type", slideType);
                // The config is flushed right away so the saved slide type is stored before the
                // dot colour is read back from it.
                configStorage.flush();
                applyDotColor(configStorage);
            }
        });

        LooksFilterManager.getInstance().setMode(1);

        return v;
    }

    private void reportLookClick(int checkedId) {
        long preLookId = lookManager.getStyleValue();
        FilterEffect item = AppCore.getInstance().getEffectStorageV2().getEffectById(preLookId);
        String looksName = null;
        // When the id is neither charisma nor found in storage, no name is found and nothing is
        // reported.
        if (preLookId == 500001L) {
            looksName = getString(R.string.str_style_charisma);
        } else if (item != null) {
            looksName = item.getDisplayName();
        }

        if (!TextUtils.isEmpty(looksName)) {
            Map<String, String> map = new HashMap<>(2);
            map.put("looks_id", String.valueOf(preLookId));
            map.put("looks", looksName);
            if (checkedId == R.id.radio_beauty) {
                StatsReporter.reportMap("click_looks_repair_button", map);
            } else {
                StatsReporter.reportMap("click_looks_filter_button", map);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This reads styleRadioGroup and levelAdjustBar, so it depends on the views created in
        // onCreateView.
        applyDotColor(AppCore.getInstance().getConfigStoreImpl());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is still empty when it has no first child. In that case the cycler's current
        // index is selected again, as long as it is valid.
        if (filterList != null && filterList.getChildAt(0) == null && styleChangeListener != null) {
            int position = styleChangeListener.getCurrentIndex();
            if (position != -1) {
                styleChangeListener.selectItemAt(position);
            }
        }
        EventBus.getInstance().register("FilterSelectEvent", filterSelectListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Showing the panel switches to looks mode 1. Hiding it drops to mode 0 only when no looks
        // group is available.
        if (!hidden) {
            LooksFilterManager.getInstance().setMode(1);
        } else {
            if (!LooksFilterManager.getInstance().isLooksGroupAvailable()) {
                LooksFilterManager.getInstance().setMode(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("FilterSelectEvent", filterSelectListener);
    }

    /**
     * 从配置里读取现在的点的颜色，并且设置到调节条里
     */
    private void applyDotColor(SysConfigStorage2 configStorage) {
        // Slide type 0 picks filter_color and any other value picks app_color. When nothing has
        // been saved, the default is 0.
        int slideType = configStorage.getInt("sys_last_style_slide_type", 0);
        circleDotColor = ContextCompat.getColor(styleRadioGroup.getContext(), slideType == 0 ? R.color.filter_color : R.color.app_color);
        levelAdjustBar.setCircleDotColor(circleDotColor);
    }

    @NonNull
    public String getCurrentFaceKey() {
        return getFaceKeyPrefix() + selectedLookId;
    }

    @Override
    public void setBottomOffset(int offset) {
        if (adjustBarContainer != null) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) adjustBarContainer.getLayoutParams();
            // The bar sits 6dp above the bottom until the offset goes past the bottom height. For
            // example, with a bottom height of 200 and an offset of 260, the margin becomes 60 px
            // plus 6dp.
            if (offset <= getBottomHeight()) {
                rl.bottomMargin = MiscUtil.dpToPxApp(6);
            } else {
                rl.bottomMargin = offset - getBottomHeight() + MiscUtil.dpToPxApp(6);
            }
            adjustBarContainer.setLayoutParams(rl);
        }
        bottomOffset = offset;
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        if (isLookEnabled()) {
            showLookControls();
        }
    }

    @Override
    public void hideBottomPanel() {
        super.hideBottomPanel();
        if (adjustBarContainer != null) {
            adjustBarContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEffectDownloaded() {
        super.onEffectDownloaded();
        // The putaway is reported only when no filter was clicked.
        if (!filterClicked) {
            reportPutaway("looks", "click_screen");
        }

        if (adjustBarContainer != null) {
            adjustBarContainer.setVisibility(View.GONE);
        }
    }

    private String getFaceKeyPrefix() {
        // These prefixes are part of the saved strength keys, so they must match exactly what was
        // stored earlier.
        return (styleRadioGroup.getCheckedRadioButtonId() == R.id.radio_beauty) ? "Sytle_Makeup" : "Sytle_Filter";
    }

    private boolean isLookEnabled() {
        return lookManager.isValid();
    }

    /**
     * 当用选中特效item时触发的操作
     */
    @Override
    protected void onItemChanged(long filterId, int position) {
        if (simplePattern != null) {
            simplePattern.onItemSelected(filterId, position);
        }
        // Row 0 fades the radio group out and hides the bar. Any other row fades the group in and
        // shows the controls.
        styleRadioGroup.animate().alpha(position == 0 ? 0f : 1f).setDuration(200).start();
        // The id is set before getCurrentFaceKey is called, so the level read below belongs to the
        // new look.
        selectedLookId = filterId;

        FilterStrengthManager strengthManager = FilterStrengthManager.getInstance();
        int faceModelLevel = strengthManager.get(getCurrentFaceKey(), 15);
        levelAdjustBar.setDefaultLevel(true, strengthManager.getDefaultStrength(String.valueOf(filterId), 15));
        levelAdjustBar.setFaceModelLevel(faceModelLevel);
        if (position == 0) {
            adjustBarContainer.setVisibility(View.GONE);
            levelAdjustBar.setTextVisible(View.GONE);
        } else {
            if (levelAdjustBar != null) {
                levelAdjustBar.setCircleDotColor(circleDotColor);
            }
            showLookControls();
        }
    }

    @Override
    protected void init() {
        super.init();
        if (isLookEnabled()) {
            showLookControls();
        }
        // One queued look id is taken and selected, but only if the cycler still contains it.
        if (pendingLookIds != null) {
            Long key = pendingLookIds.poll();
            if (key != null) {
                int index = styleChangeListener.indexOfId(key);
                if (index >= 0) {
                    styleChangeListener.selectItemAt(index);
                }
            }
        }
    }

    private void showLookControls() {
        // This returns early until all three views exist.
        if (levelAdjustBar == null || styleRadioGroup == null || adjustBarContainer == null) {
            return;
        }

        styleRadioGroup.animate().alpha(1f).setDuration(200).start();
        adjustBarContainer.setVisibility(View.VISIBLE);
        levelAdjustBar.refreshDisplay();

        if (lookManager != null) {
            // The level comes from lookManager's current look, using the active prefix and a
            // default of 15.
            long selectedValue = lookManager.getStyleValue();
            int level = FilterStrengthManager.getInstance().get(getFaceKeyPrefix() + String.valueOf(selectedValue), 15);
            levelAdjustBar.setFaceModelLevel(level);
        }
    }

    @Override
    public void onEffectError() {
        // The controls are shown again only while looks are enabled.
        if (isLookEnabled() && levelAdjustBar != null) {
            levelAdjustBar.refreshDisplay();
            styleRadioGroup.animate().alpha(1f).setDuration(200).start();
            adjustBarContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterLoaded() {
        // Both slide callbacks do nothing outside looks mode.
        if (!LooksFilterManager.getInstance().isLooksMode()) {
            return;
        }
        StatsReporter.reportEvent("switch_looks_with_slide");

        if (styleChangeListener != null) {
            styleChangeListener.getPreviousId();
        }
    }

    @Override
    public void onSelectionCleared() {
        if (!LooksFilterManager.getInstance().isLooksMode()) {
            return;
        }

        StatsReporter.reportEvent("switch_looks_with_slide");

        if (styleChangeListener == null) {
            return;
        }

        long prevId = -1L;
        if (filterAdapter != null && filterAdapter.getSelectionMap() != null && filterAdapter.getSelectionMap().containsKey(10L)) {
            prevId = filterAdapter.getSelectionMap().get(10L);
        }

        // When the previous group-10 selection is 5000000 or 0, the list returns to the first
        // item, and otherwise it moves to the next id.
        if (prevId == 5000000L || prevId == 0L) {
            styleChangeListener.selectItemAt(0);
        } else {
            styleChangeListener.getNextId();
        }
    }

    @Override
    public void onItemShown(int position, boolean fromUser) {
        if (fromUser) {
            // A user-driven show scrolls one row further. Otherwise the position is first mapped
            // through the adapter.
            scrollToPosition(position + 1);
        } else {
            if (filterAdapter != null) {
                position = filterAdapter.mapPosition(position);
                scrollToPosition(position);
            }
        }
    }

    @Override
    public void onDataEmpty() {
        if (retryText != null) {
            retryText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void selectItem(int position, long filterId, FilterEffect effect, boolean fromUser, boolean run) {
        // The effect must not be null. Its own id, not filterId, becomes the selected look.
        selectedLookId = effect.getEffectId();

        if (adjustBarContainer != null && adjustBarContainer.getVisibility() == View.GONE) {
            adjustBarContainer.setVisibility(View.VISIBLE);
            styleRadioGroup.animate().alpha(1f).setDuration(200).start();
        }

        if (styleRadioGroup != null && levelAdjustBar != null) {
            FilterStrengthManager strengthManager = FilterStrengthManager.getInstance();
            // The effect's type is the fallback when no level has been stored for this key.
            int faceModelLevel = strengthManager.get(getFaceKeyPrefix() + String.valueOf(effect.getEffectId()), effect.type);
            levelAdjustBar.setDefaultLevel(true, strengthManager.getDefaultStrength(String.valueOf(effect.getEffectId()), effect.type));
            levelAdjustBar.setFaceModelLevel(faceModelLevel);
            levelAdjustBar.refreshDisplay();
        }
        // The slider is prepared before the parent class handles the selection.
        super.selectItem(position, filterId, effect, fromUser, run);
    }

    private EventListener filterSelectListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            if (filterAdapter != null) {
                Map<Long, Long> map = filterAdapter.getSelectionMap();
                if (map != null) {
                    Long filterId = map.get(10L);
                    // Only a group-10 selection other than 5000000 is reset. Calling onItemChanged
                    // with position 0 hides the bar and fades the radio group out.
                    if (filterId != null && filterId != 5000000) {
                        onItemChanged(5000000L, 0);
                        map.put(10L, 5000000L);
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Returning false hands the event on unchanged.
            return false;
        }
    };

    @Override
    public void handleFragmentResult(String requestKey, Bundle result) {
        super.handleFragmentResult(requestKey, result);
    }
}
