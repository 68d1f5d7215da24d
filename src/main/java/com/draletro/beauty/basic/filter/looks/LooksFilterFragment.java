/*
 * Drives the looks filter panel. It builds a FilterCycler over the first effect group and listens
 * for its selections. On each selection it may report usage, updates the strength bar and tip, and
 * passes the choice to the base panel's selectItem. While visible it sets LooksFilterManager to
 * normal mode; when hidden it switches to looks mode if the looks group is available. In looks
 * mode, onFilterLoaded and onSelectionCleared return at once. An event bus listener, held from
 * onCreate to onDestroy, fades the strength bar and rebinds the list on each original style event.
 */
package com.draletro.beauty.basic.filter.looks;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.event.FilterSelectEvent;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.basic.filter.FilterPanelFragment;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.basic.filter.FoldStateProvider;
import com.draletro.beauty.basic.filter.list.FilterListAdapter;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.effect.FilterCycler;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.FilterTipController;

public class LooksFilterFragment extends FilterPanelFragment {

    private static final String EVENT_NAME = "use_looks_switch_filter";
    private static final String BOARD_KEY = "board";
    private static final String UNFOLD_VALUE = "unfold";
    private static final String FOLD_VALUE = "fold";


    /**
     * 滤镜选中的数据监听
     */
    FilterCycler.FilterSelectListener dataListener = new FilterCycler.FilterSelectListener() {
        @Override
        public void onItemSelected(final int centerViewPosition, final long itemId,
                                   final FilterEffect filterEffect, final boolean isUserTap) {
            // Defers the work to mainHandler, so selection handling runs on that handler's thread
            // after the cycler callback returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The usage event is sent only while the looks group is available. A null fold
                    // state is reported as folded.
                    if (LooksFilterManager.getInstance().isLooksGroupAvailable()) {
                        // 上报事件
                        boolean unfold = foldState != null && foldState.isUnfolded();
                        String foldStr = unfold ? UNFOLD_VALUE : FOLD_VALUE;
                        StatsReporter.reportEvent(EVENT_NAME, BOARD_KEY, foldStr);
                    }
                    // The view position is passed as categoryId, isUserTap is passed as
                    // is_hot_rotation, and true is passed as isUserTap. So categoryId 0 in
                    // selectItem means the first position, which fades the strength bar out.
                    LooksFilterFragment.this.selectItem(centerViewPosition, itemId, filterEffect, isUserTap, true);

                    // For category 3 the strength is applied again after selectItem, but only for
                    // positions above 0, which skip it.
                    if (itemId == 3 && levelAdjustBar != null) {
                        if (centerViewPosition <= 0) {
                            return;
                        }
                        int faceModelLevel = FilterStrengthManager.getInstance().get(String.valueOf(filterEffect.effectId), filterEffect.type);
                        levelAdjustBar.setFaceModelLevel(faceModelLevel);
                    }
                }
            });
        }
    };
    /**
     * Set through setFoldState and may stay null; the report above then sends the fold value.
     */
    private FoldStateProvider foldState;
    /**
     * Created in onCreateView, or lazily by createTipController if it is still null when a tip is
     * needed.
     */
    private FilterTipController filterTip;
    private ViewGroup tipContainer;

    /**
     * Runs on each original style event: it fades the strength bar and rebinds every row so the
     * highlight reflects the current selection.
     */
    private EventListener originalStyleListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            if (levelAdjustBar != null) {
                levelAdjustBar.fadeOut();
            }
            filterAdapter.notifyDataSetChanged();
            return false;
        }
    };

    @Override
    public void loadData() {
        // createCycler has to run first, because styleChangeListener is used on the next lines and
        // may still be null.
        createCycler();
        // getMappedId returns -1 when category 3 has no mapping. The cycler is preselected only
        // when the filter map is not being kept.
        if (getMappedId(3L) != -1L && !keepFilterMap) {
            styleChangeListener.setSelectedId(getMappedId(3L));
        }
        styleChangeListener.setOnSelectListener(dataListener);
    }

    public void selectCurrentFilter() {
        // getFilterIndex returns -1 when category 3 is not in the list, and no scroll is done in
        // that case.
        int position = getFilterIndex(3L);
        if (position != -1) {
            scrollToPosition(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The parent container is kept so createTipController can build a new tip controller
        // later.
        tipContainer = container;
        filterTip = new FilterTipController(tipContainer);
        selectCurrentFilter();

        // Normal mode is set each time the view is created, matching the visible branch of
        // onHiddenChanged.
        LooksFilterManager.getInstance().setMode(LooksFilterManager.MODE_NORMAL);
        return bottomPanel;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scroll is posted only when the list exists but has no child views yet; a list that
        // is already laid out is left as it is.
        if (filterList == null || filterList.getChildAt(0) != null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int index = getFilterIndex(3L);
                if (index != -1) {
                    scrollToPosition(index);
                    // When the filter map is kept, the cycler is also told to select that index,
                    // not just scroll to it.
                    if (keepFilterMap) {
                        styleChangeListener.selectItemAt(index);
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LooksFilterManager.getInstance().setMode(LooksFilterManager.MODE_NORMAL);
        } else {
            // While hidden, looks mode is entered only if the looks group is available; otherwise
            // the previous mode stays.
            if (LooksFilterManager.getInstance().isLooksGroupAvailable()) {
                LooksFilterManager.getInstance().setMode(LooksFilterManager.MODE_LOOKS);
            }
        }
    }


    public LooksFilterFragment() {
        // Sets the presenter at construction, before any lifecycle call such as
        // createFilterAdapter reads it.
        simplePattern = new FilterPresenter();
    }

    public void createCycler() {
        // Builds the cycler only once. Repeated loadData calls reuse the existing one.
        if (styleChangeListener == null) {
            styleChangeListener = new FilterCycler(effects[0], !keepFilterMap);
        }
    }

    @Override
    protected FilterListAdapter createFilterAdapter() {
        // The adapter's list rows are the presenter's items.
        return new LooksFilterAdapter(getContext(), itemListener, simplePattern.getItems());
    }

    @Override
    protected void selectItem(int categoryId, long filterId, FilterEffect filterEffect,
                              boolean is_hot_rotation, boolean isUserTap) {
        // The style change event is posted before the bar is updated and before the base
        // selectItem runs.
        postStyleChangeEvent();
        if (levelAdjustBar != null) {
            // categoryId 0 fades the bar out. Any other value reads the stored strength for the
            // effect's id and type, shows it on the bar and shows that effect's tip.
            if (categoryId == 0) {
                levelAdjustBar.fadeOut();
            } else {
                int faceModelLevel = FilterStrengthManager.getInstance().get(String.valueOf(filterEffect.effectId), filterEffect.type);
                levelAdjustBar.setFaceModelLevel(faceModelLevel);
                filterTip.showFilterTip(filterEffect.effectId);
            }
        }

        // The base selection runs last, after the bar and tip have been updated.
        super.selectItem(categoryId, filterId, filterEffect, is_hot_rotation, isUserTap);
    }

    private void postStyleChangeEvent() {
        FilterSelectEvent eventData = new FilterSelectEvent(true);
        EventBus.getInstance().post(eventData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the listener is attached only between these
        // two calls.
        EventBus.getInstance().register("OriginalStyleEvent", originalStyleListener);
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister("OriginalStyleEvent", originalStyleListener);
        super.onDestroy();
    }

    @Override
    protected void onPanelReady() {
        if (levelAdjustBar != null) {
            // The bar is faded in even when filterIdMap is null. In that case it keeps its
            // previous level.
            levelAdjustBar.fadeIn();
            if (filterIdMap != null) {
                // Unboxes the result; this throws if category 3 has no entry in filterIdMap.
                long filterId = filterIdMap.get(3L);
                // The strength is looked up with the id mapped for category 3, and always with
                // type 5.
                int strength = FilterStrengthManager.getInstance().get(String.valueOf(filterId), 5);
                levelAdjustBar.setFaceModelLevel(strength);
            }
        }
    }

    public FilterCycler getFilterHelper() {
        return styleChangeListener;
    }

    @Override
    public void onFilterLoaded() {
        // In looks mode nothing is reported and no tip is shown.
        if (LooksFilterManager.getInstance().isLooksMode()) {
            return;
        }
        StatsReporter.reportToChannel("switch_filter_with_slide", ReportChannel.TOUTIAO);
        if (styleChangeListener != null) {
            // Shows the tip for the cycler's previous id, creating the tip controller first if it
            // does not exist yet.
            long id = styleChangeListener.getPreviousId();
            if (filterTip != null) {
                filterTip.showFilterTip(id);
            } else {
                createTipController();
                filterTip.showFilterTip(id);
            }
        }
    }

    @Override
    public void onSelectionCleared() {
        if (LooksFilterManager.getInstance().isLooksMode()) {
            return;
        }
        StatsReporter.reportToChannel("switch_filter_with_slide", ReportChannel.TOUTIAO);
        if (styleChangeListener != null) {
            // Mirrors onFilterLoaded but shows the tip for the cycler's next id.
            long id = styleChangeListener.getNextId();
            if (filterTip != null) {
                filterTip.showFilterTip(id);
            } else {
                createTipController();
                filterTip.showFilterTip(id);
            }
        }
    }

    private void createTipController() {
        // Also sets selectedGroup to the first effect whose id equals the presenter's selected id.
        // If nothing matches, selectedGroup is left unchanged.
        filterTip = new FilterTipController(tipContainer);
        if (effects.length > 0 && effects[0] != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].id == simplePattern.getSelectedId()) {
                    selectedGroup = effects[i];
                    break;
                }
            }
        }
    }

    @Override
    public void onEffectDownloaded() {
        super.onEffectDownloaded();
        // Reports the putaway only when no filter was clicked and the posture toggle is on.
        if (!filterClicked && PostureStatistics.isPostureToggle()) {
            reportPutaway("filter", "click_screen");
        }
    }

    @Override
    public void onEffectError() {
        if (adjustBarContainer != null) {
            // On an effect error the adjust bar container is made visible again.
            adjustBarContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleFragmentResult(String cmd, Bundle bundle) {
        super.handleFragmentResult(cmd, bundle);
        "filter".equals(cmd);
    }

    /**
     * 设置折叠状态
     */
    public void setFoldState(FoldStateProvider foldState) {
        // May be set to null, which the usage report treats as folded.
        this.foldState = foldState;
    }

    @Override
    public void onItemShown(int pos, boolean isLeft) {
        if (filterAdapter != null) {
            // mapPosition shifts a cycler position past the adapter's list rows; in
            // FilterListAdapter it adds the list length. For example, pos 2 with 5 list rows
            // scrolls to adapter position 7.
            scrollToPosition(filterAdapter.mapPosition(pos));
        }
    }
}
