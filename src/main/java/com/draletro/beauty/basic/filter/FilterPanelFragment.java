/*
 * Base for a horizontal filter panel that hands its selection logic to a FilterPanelPattern, which
 * setSimplePattern must supply before onCreate. onCreateView inflates the layout and wires the
 * adapter, whose rows come from the pattern, along with the strength slider. init then either
 * starts a load or fills the list from effects already loaded, through onDataUpdated. Adapter
 * events arrive through itemListener, which sends applied filters to selectItem and the rest to
 * the pattern. Subclasses provide loadData and may override the empty hooks.
 */
package com.draletro.beauty.basic.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.list.FilterListAdapter;
import com.draletro.beauty.basic.filter.looks.Hideable;
import com.draletro.beauty.effect.FilterCycler;
import com.draletro.beauty.uimodule.fragment.AutoHideController;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;

public abstract class FilterPanelFragment extends BaseFilterFragment {

    public static final int INVALID_INDEX = -1;

    private static final String TAG = "SimpleFragment";

    /**
     * Converted to pixels by getBottomHeight.
     */
    private static final int PANEL_HEIGHT_DP = 167;

    private static final int PADDING_DP = 10;

    /**
     * Set to the first loaded group in loadPrefix. While it is null, onDataUpdated shows
     * placeholders instead of content.
     */
    protected FilterGroupInfo selectedGroup;
    protected RecyclerView filterList;
    protected AutoHideController pressHoldHelper;
    protected TextView retryText;

    // 展开收起按钮
    private EffectsButton foldButton;

    private Hideable itemChangeListener;

    /**
     * Not assigned in this class, so each use checks it for null first.
     */
    protected FilterCycler styleChangeListener;
    protected FilterPanelPattern simplePattern;

    protected ViewGroup adjustBarContainer;

    public void setSimplePattern(FilterPanelPattern simplePattern) {
        // Rejects null at once, so the check in onCreate fails only when this was never called.
        if (simplePattern == null) {
            throw new IllegalArgumentException("simplePattern can't null");
        }
        this.simplePattern = simplePattern;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createFilterAdapter, init and setListener all read the pattern, so a missing one is
        // reported here rather than at first use.
        if (simplePattern == null) {
            throw new IllegalStateException("simplePattern can't null, you need call setSimplePattern method!");
        }
    }

    @Override
    public void loadPrefix() {
        super.loadPrefix();
        loadData();
        // loadData must leave effects non-null with at least one element, because the first group
        // is read right after it.
        selectedGroup = effects[0];
    }

    public abstract void loadData();

    /**
     * -1 keeps the layout's own bottom margin. Set it before onCreateView, which applies it only
     * once.
     */
    private int bottomMargin = -1;

    public void setBottomMargin(int margin) {
        bottomMargin = margin;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        bottomPanel = inflater.inflate(getLayoutResource(), parent, false);
        filterList = bottomPanel.findViewById(R.id.recyclerview_choose_filter);
        retryText = bottomPanel.findViewById(R.id.tv_net_retry);
        retryText.setOnClickListener(retryClickListener);

        if (bottomMargin != -1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterList.getLayoutParams();
            params.bottomMargin = bottomMargin;
            filterList.setLayoutParams(params);
        }

        // 展开收起按钮
        foldButton = bottomPanel.findViewById(R.id.btn_panel_down);
        // cameraRatio 0 picks ic_fold_n and any other value picks ic_fold_n_w; setCameraRatio
        // repeats this choice later.
        foldButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_fold_n : R.drawable.ic_fold_n_w);
        foldButton.setOnClickEffectButtonListener(new EffectsButton.EffectClickListener() {
            @Override
            public void onClickEffect() {
                // Reports looks for group id 10, filter for any other group, and an empty string
                // before a group is loaded.
                String parent = selectedGroup != null ?
                        (selectedGroup.id == 10L ? "looks" : "filter") : "";
                onPutawayClicked(parent);
            }
        });

        filterList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = createFilterAdapter();
        // The adapter takes the current values of keepFilterMap and cameraRatio, so
        // setDefaultSelected and setCameraRatio must be called before this to affect it.
        filterAdapter.setForceEnabled(keepFilterMap);
        filterAdapter.setDisplayMode(cameraRatio);

        backgroundView = bottomPanel.findViewById(R.id.filter_container);

        filterList.setAdapter(filterAdapter);
        filterList.setAnimation(null);
        levelAdjustBar = bottomPanel.findViewById(R.id.lv_face_model_adjustor_bar);
        adjustBarContainer = bottomPanel.findViewById(R.id.adjust_bar_container);
        setBottomOffset(bottomOffset);
        // init runs last because it uses levelAdjustBar and the adapter assigned above.
        init();
        return bottomPanel;
    }

    public void setDefaultSelected(boolean keepDefault) {
        keepFilterMap = keepDefault;
    }


    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts a load without a callback, shows placeholders in the meantime and hides the
            // retry text.
            FilterDataManager.getInstance().loadWithoutCallback();
            if (filterAdapter != null) {
                filterAdapter.showPlaceholders();
            }
            if (retryText != null) {
                retryText.setVisibility(View.GONE);
            }
        }
    };

    protected FilterListAdapter createFilterAdapter() {
        return new FilterListAdapter(getContext(), itemListener, simplePattern.getItems());
    }

    protected void init() {
        // The auto-hide controller must exist before the slider listener that holds and cancels
        // it.
        pressHoldHelper = new AutoHideController(mHideListener);
        checkAndSelectDefault();
        // While dragging, the level goes to the pattern, the auto-hide is held and the bar's text
        // fades in. On stop, the final level goes to the pattern and the hold is cancelled.
        levelAdjustBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.OnLevelChangeListener() {

            @Override
            public void onLevelTouchEnd() {

            }

            @Override
            public void onLevelChanged(int level) {
                simplePattern.onLevelChanged(level);
                pressHoldHelper.hold();
                levelAdjustBar.setTextVisible(View.VISIBLE);
                levelAdjustBar.fadeIn();
            }

            @Override
            public void onLevelStop(int level) {
                simplePattern.onLevelStop(level);
                pressHoldHelper.cancel();
            }
        });
    }

    private void checkAndSelectDefault() {
        // With no first group a load is triggered; otherwise the list is filled from the effects
        // already held.
        if (effects == null || effects.length == 0 || effects[0] == null) {
            FilterDataManager.getInstance().loadWithoutCallback();
        } else {
            onDataUpdated();
        }
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public int getBottomHeight() {
        return MiscUtil.dpToPxApp(PANEL_HEIGHT_DP);
    }

    @Override
    protected long[] getEffectIds() {
        // Requests only the pattern's single id, for example 10 for DefaultFilterPattern.
        return new long[]{simplePattern.getSelectedId()};
    }

    @Override
    public void onDataUpdated() {
        filterPrefix = effectInfo.urlPrefix;
        if (selectedGroup != null) {
            Logger.i(TAG, "init bar and item");
            // With keepFilterMap set, the adapter gets an empty map and shows no stored choices;
            // otherwise it gets filterIdMap.
            if (keepFilterMap) {
                filterAdapter.setFilterContent(filterPrefix, selectedGroup.id, selectedGroup, new HashMap<Long, Long>());
            } else {
                filterAdapter.setFilterContent(filterPrefix, selectedGroup.id, selectedGroup, filterIdMap);
            }
            if (filterIdMap != null) {
                long effectId = filterIdMap.get(simplePattern.getSelectedId());
                onStyleSelected(effectId);
            }

            retryText.setVisibility(View.GONE);
        } else {
            filterAdapter.showPlaceholders();

            Logger.e(TAG, "filter groups and item is null ");
        }
    }

    private void onStyleSelected(long effectId) {}


    protected void onPanelReady() {

    }

    @Override
    public void onFilterSelected(long effectId) {
        if (styleChangeListener != null) {
            styleChangeListener.setSelectedId(effectId);
        }
    }

    protected int getLayoutResource() {
        return R.layout.fragment_simple_filter;
    }

    /**
     * The pattern's onFilterApplied runs first. The effect is then stored in filterIdMap under the
     * pattern's id, and applyDefaultStyle reads that entry right after. Moving the put below that
     * call would apply the previous choice.
     */
    protected void selectItem(int position, long id, FilterEffect effect, boolean force, boolean switchNow) {
        onItemShown(position, switchNow);
        simplePattern.onFilterApplied(position, id, effect);

        // Created here so the first applied filter can be stored even before any data update.
        if (filterIdMap == null) {
            filterIdMap = new HashMap<>();
        }

        filterIdMap.put(simplePattern.getSelectedId(), effect.getEffectId());

        if (filterAdapter != null) {
            filterAdapter.setFilterSelection(id, effect.getEffectId());
        }

        // keepFilterMap suppresses the style change, in line with the empty map onDataUpdated
        // gives the adapter.
        if (!keepFilterMap) {
            simplePattern.applyDefaultStyle(effects, filterIdMap);
        }

        simplePattern.sendStyleEvent(effect.getDisplayName(), position, selectedGroup, styleChangeListener);

        // The cycler follows the new effect only when the given id equals the pattern's id, such
        // as 10.
        if (id == simplePattern.getSelectedId() && styleChangeListener != null) {
            styleChangeListener.setSelectedId(effect.getEffectId());
        }
    }

    public void onItemShown(int position, boolean switchNow) {

    }

    @Override
    public void hideBottomPanel() {
        super.hideBottomPanel();
        // The panel is hidden only if it is showing, and the auto-hide controller is finished in
        // either case.
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
        }

        if (pressHoldHelper != null) {
            pressHoldHelper.finish();
        }
    }

    @Override
    public void onEffectChanged() {
        // The change is ignored until FilterDataManager reports ready.
        if (FilterDataManager.getInstance().isReady()) {
            loadEffects(getEffectIds());
        }
    }

    protected void onItemChanged(long id, int position) {

    }

    public void onDataEmpty() {
    }

    /**
     * FilterPanelPattern extends this interface, so patterns receive the same adapter calls as the
     * fragment.
     */
    public interface ItemSelectListener extends BaseFilterAdapter.OnFilterSelectListener {
        void onItemSelected(long id, int position);
    }

    /**
     * A tap scrolls its row toward the centre and records the id, while an applied filter goes
     * through selectItem.
     */
    protected ItemSelectListener itemListener = new ItemSelectListener() {
        @Override
        public void onItemSelected(long id, int position) {
            scrollToPosition(position);
            // Unlike selectItem this does not create the map, so a tap made before it exists is
            // not recorded.
            if (filterIdMap != null) {
                filterIdMap.put(simplePattern.getSelectedId(), id);
            }
            onItemChanged(id, position);
        }


        @Override
        public void onFilterApplied(int position, long id, FilterEffect effect) {
            selectItem(position, id, effect, false, false);
        }

        @Override
        public void onEditRequested(int position) {
            simplePattern.onEditRequested(position);
        }

        @Override
        public void onFilterChanged(FilterEffect getFilterEffect) {
            simplePattern.onFilterChanged(getFilterEffect);
        }
    };

    @Override
    public void setListener(OnFilterActionListener callback) {
        super.setListener(callback);
        // The pattern gets the same callback and reports selections through it.
        simplePattern.setItemListener(callback);
    }

    public void scrollToPosition(int newIndex) {
        if (filterList == null) {
            return;
        }
        if (filterList.getChildAt(0) != null) {
            int delta = filterList.getChildAt(0).getWidth();

            // Target offset is the row's centre minus the current scroll. For rows 100 px wide,
            // newIndex 3, scroll 140 and a 400 px list: 300 + 50 - 140 = 210 against centre 200,
            // so the list scrolls by 10.
            int offset = newIndex * delta + delta / 2 - computeCenterOffset((LinearLayoutManager) filterList.getLayoutManager());
            int center = filterList.getWidth() / 2;

            if (offset != center) {
                filterList.smoothScrollBy(offset - center, 0);
            }
        }
    }

    /**
     * Estimates the horizontal scroll in pixels, assuming each row is as wide as the first visible
     * one. A visible row must exist, which scrollToPosition checks through getChildAt(0).
     */
    public int computeCenterOffset(LinearLayoutManager layoutManager) {
        final int position = layoutManager.findFirstVisibleItemPosition();
        final View itemView = layoutManager.findViewByPosition(position);
        return position * itemView.getWidth() - itemView.getLeft();
    }

    public void setItemChangeListener(Hideable listener) {
        itemChangeListener = listener;
    }

    /**
     * Only showing the panel has an effect, and it triggers onPanelReady.
     */
    private AutoHideController.HideListener mHideListener = new AutoHideController.HideListener() {
        @Override
        public void onShow() {
            onPanelReady();
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onTimeout() {}
    };

    // 展开收起按钮
    @Override
    public void setCameraRatio(int cameraRatio) {
        super.setCameraRatio(cameraRatio);
        if (foldButton != null) {
            // Reads this.cameraRatio as updated by super rather than the argument.
            foldButton.setBackgroundResource(this.cameraRatio == 0 ? R.drawable.ic_fold_n : R.drawable.ic_fold_n_w);
        }
    }

    @Override
    public void onEffectLoadError(int error) {
        super.onEffectLoadError(error);
        // Handles only error 1001, and only while no effect info has arrived. The empty-data hook
        // runs and the adapter is cleared on mainHandler's thread.
        if (error == 1001) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (effectInfo == null) {
                        onDataEmpty();
                        if (filterAdapter != null) {
                            filterAdapter.clear();
                        }
                    }
                }
            });

        }
    }
}
