/*
 * Base fragment for a filter panel: it builds its filter groups from FilterDataManager for the ids
 * each subclass supplies through getEffectIds, and keeps them current. onCreate registers a
 * storage state listener, an effect-update event listener and a screen-tap listener, loads the
 * effects and prepares the panel animations; onDestroy removes the same listeners, so the two must
 * stay paired. When an EffectStructUpdateEvent succeeds, the data is re-read and then reloaded on
 * the main thread, after which subclasses hear about it through onDataUpdated. The adapter, level
 * bar, background and bottom panel fields are not set here, and the layout and visibility helpers
 * check them for null before use.
 */
package com.draletro.beauty.basic.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.EffectStructUpdateEvent;
import com.lemon.faceu.common.event.ScreenSingleTagEvent;
import com.lemon.faceu.common.io.ActionThrottle;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFilterFragment extends Fragment {

    private static final String TAG = "FilterFragment";
    
    /**
     * Receiver for panel actions; in this class only onPutaway is invoked, from onPutawayClicked.
     */
    public interface OnFilterActionListener {
        void onFilterChanged(int filterType, int filterId);
        void onLevelChanged(int leveltype, int minProgress);
        void onEffectSelected(final FilterEffect effect, boolean isCanceled);
        void onEffectToggled(final FilterGroupInfo info, boolean isChecked);
        void onEffectApplied(final FilterEffect effect);
        void onPutaway();
    }

    /**
     * Filter data for getEffectIds(), replaced both by loadEffects and by the update event;
     * reloadEffects does nothing while its getFirsts() list is empty.
     */
    protected EffectListInfo effectInfo;
    protected FilterGroupInfo[] effects;
    protected String filterPrefix;
    protected BaseFilterAdapter filterAdapter;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventListener effectUpdateListener;

    protected List<FilterEffect[]> effectGroups;
    protected OnFilterActionListener listener;
    protected FaceModeLevelAdjustBar levelAdjustBar;
    protected View backgroundView;
    /**
     * Maps a filter id to the id the adapter knows it by, and getFilterIndex and getMappedId look
     * ids up here. loadEffects leaves it unchanged while keepFilterMap is true.
     */
    protected HashMap<Long, Long> filterIdMap;
    protected boolean keepFilterMap = false;

    protected int cameraRatio;
    protected int bottomOffset;
    public View bottomPanel;
    
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * Set by onPutawayClicked and cleared again whenever a ScreenSingleTagEvent reaches
     * resetClickListener.
     */
    protected boolean filterClicked = false;

    public EventListener resetClickListener = new EventListener() {
        @Override
        public boolean onEvent(EventData eventData) {
            filterClicked = false;
            return false;
        }
    };

    LongKeyCache.Listener stateListener =
            new LongKeyCache.Listener() {
                @Override
                public void onChanged(int cacheType, long id, long stateFlag) {
                    // Only a state flag with the 16 bit set moves the adapter's selection to that
                    // id. Other state changes are ignored, as is any change that arrives before
                    // the adapter exists.
                    if ((stateFlag & 16) > 0L) {
                        if (filterAdapter != null) {
                            filterAdapter.selectById(id);
                        }
                    }
                }
            };

    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both storages report to the same listener under key 2, and onDestroy removes it from
        // each with that same key.
        AppCore.getInstance().getFilterStorageV2().addListener(2, stateListener);
        AppCore.getInstance().getEffectStorageV2().addListener(2, stateListener);

        effectUpdateListener = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                if (eventData instanceof EffectStructUpdateEvent) {
                    EffectStructUpdateEvent effectEvent = (EffectStructUpdateEvent) eventData;
                    if (effectEvent.isSuccess()) {
                        // The data is re-read first because reloadEffects checks this new
                        // effectInfo before it reloads anything.
                        BaseFilterFragment.this.effectInfo =
                                FilterDataManager.getInstance().getFiltersByIds(getEffectIds());
                        BaseFilterFragment.this.reloadEffects();
                    } else {
                        BaseFilterFragment.this.onEffectLoadError(effectEvent.getErrorCode());
                    }
                }

                return false;
            }
        };
        EventBus.getInstance().addListener("EffectStructUpdateEvent", effectUpdateListener);
        loadEffects(getEffectIds());

        // Both animations are forced to 200 ms whatever the resource says; only showAnimation is
        // started in this class.
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_choosed_show);
        showAnimation.setDuration(200);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_choosed_hide);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(hideAnimationListener);

        EventBus.getInstance().addListener(ScreenSingleTagEvent.ID, resetClickListener);
    }

    public void onEffectLoadError(int code) {}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters exactly what onCreate registered; leaving one out would let the bus or a
        // storage keep calling into a destroyed fragment.
        EventBus.getInstance().removeListener(ScreenSingleTagEvent.ID, resetClickListener);
        EventBus.getInstance().removeListener("EffectStructUpdateEvent", effectUpdateListener);

        AppCore.getInstance().getFilterStorageV2().removeListener(2, stateListener);
        AppCore.getInstance().getEffectStorageV2().removeListener(2, stateListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshBackground();
    }

    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        refreshBackground();
        if (filterAdapter != null) {
            filterAdapter.setDisplayMode(this.cameraRatio);
        }
    }

    public void refreshBackground() {
        if (backgroundView == null) {
            return;
        }
        // Any non-zero ratio gives an opaque white background, and ratio 0 gives black with 0x66
        // alpha.
        if (this.cameraRatio != 0) {
            backgroundView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            backgroundView.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }

    /**
     * Does nothing until FilterDataManager has filter data. effectInfo and effects are replaced
     * first, so an empty group array or a null first group ends the load with those two fields
     * updated but the id map, groups, prefix and download schedule untouched.
     */
    public void loadEffects(long[] effectIds) {
        if (FilterDataManager.getInstance().getFilterData() != null) {
            effectInfo = FilterDataManager.getInstance().getFiltersByIds(effectIds);
            effects = FilterDataManager.getInstance().getGroupsByIds(effectIds);
            if (effects.length == 0) {
                return;
            }
            if (effects[0] == null) {
                return;
            }
            if (!keepFilterMap) {
                filterIdMap = FilterDataManager.getInstance().getFilterMapByIds(effectIds);
            }
            effectGroups = FilterDataManager.getInstance().toFilterLists(effects);
            loadPrefix();
            notifyDataChanged();
        }
    }

    /**
     * Translates the id through filterIdMap and asks the adapter for the position of the mapped
     * id. An id missing from the map, or a null map or group array, returns -1 without touching
     * the adapter.
     */
    protected int getFilterIndex(long filterId) {
        if (filterIdMap == null || effects == null || !filterIdMap.containsKey(filterId)) {
            return -1;
        }
        long fakeId = filterIdMap.get(filterId);

        return filterAdapter.getPositionById(fakeId);
    }

    /**
     * Same lookup as getFilterIndex without the adapter: -1 when the id is unmapped.
     */
    protected long getMappedId(long filterId) {
        if (filterIdMap == null || !filterIdMap.containsKey(filterId)) {
            return -1;
        }
        return filterIdMap.get(filterId);
    }

    protected abstract long[] getEffectIds();

    public void addFavorites(List<Long> idsList) {
        FilterDataManager.getInstance().updateSelectedFilters(idsList);
    }

    public void removeFavorites(List<Long> idsList) {
        FilterDataManager.getInstance().updateExtraFilters(idsList);
    }

    private void reloadEffects() {
        // The reload and the onDataUpdated callback run later on the main looper, not inside the
        // event callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An empty first list means there is nothing to show, so the current panel is kept
                // as it is.
                if (BaseFilterFragment.this.effectInfo == null
                        || BaseFilterFragment.this.effectInfo.getFirsts().size() == 0) {
                    return;
                }
                BaseFilterFragment.this.loadEffects(BaseFilterFragment.this.getEffectIds());
                BaseFilterFragment.this.onDataUpdated();
            }
        });
    }

    public abstract void onDataUpdated();

    public void onEffectChanged() {
    }
    
    public void onEffectError() {
    }

    public void onEffectDownloaded() {
    }

    /**
     * Called at the end of each full loadEffects; the base version only asks FilterDataManager to
     * schedule its delayed download.
     */
    public void notifyDataChanged() {
        FilterDataManager.getInstance().scheduleDelayDownload();
    }

    public void onFilterLoaded() {
    }

    public abstract void onFragmentShown();

    public void handleFragmentResult(String action, Bundle data) {
    }

    public void onSelectionCleared() {
    }

    public void setListener(OnFilterActionListener listener) {
        this.listener = listener;
    }

    public void loadPrefix() {
        filterPrefix = FilterDataManager.getInstance().getPrefix();
    }

    public abstract void onFilterSelected(long filterId);

    public abstract int getBottomHeight();

    public void setBottomOffset(int bottomOffset) {
        // The bar sits 6 dp above the panel unless the offset exceeds the panel height. With an
        // offset of 300 px and a bottom height of 200 px, the margin is 100 px plus 6 dp; any
        // offset up to 200 px gives just 6 dp. The offset is stored even when there is no bar.
        if (levelAdjustBar != null) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) levelAdjustBar.getLayoutParams();
            if (bottomOffset <= getBottomHeight()) {
                layout.bottomMargin = MiscUtil.dpToPxApp(6.0F);
            } else {
                layout.bottomMargin = bottomOffset - getBottomHeight() + MiscUtil.dpToPxApp(6.0F);
            }
            levelAdjustBar.setLayoutParams(layout);
        }
        this.bottomOffset = bottomOffset;
    }

    public void showBottomPanel() {
        if (bottomPanel == null) {
            return;
        }
        // While ActionThrottle.isThrottled(300L) reports true, the show request is dropped and the
        // animation is not restarted.
        if (ActionThrottle.isThrottled(300L)) {
            return;
        }
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.startAnimation(showAnimation);
    }

    /**
     * Hides at once without hideAnimation; the level bar's animation is cleared before the bar is
     * set GONE.
     */
    public void hideBottomPanel() {
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.GONE);
        }
        if (levelAdjustBar != null) {
            levelAdjustBar.clearAnimation();
            levelAdjustBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible is forwarded; becoming hidden triggers no callback.
        if (!hidden) {
            onFragmentShown();
        }
    }

    protected void onPutawayClicked(String resourceType) {
        filterClicked = true;
        reportPutaway(resourceType, "click_button");
        if (listener != null) {
            listener.onPutaway();
        }
    }

    protected void reportPutaway(String resourceType, String clickWay) {
        // Nothing is reported for a null or empty resource type.
        if (!TextUtils.isEmpty(resourceType)) {
            Map<String, String> params = new HashMap<>(2);
            params.put("resource_type", resourceType);
            params.put("click_way", clickWay);
            StatsReporter.reportMap("click_panel_putaway_option", params);
        }
    }
}
