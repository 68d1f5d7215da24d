/*
 * Shows a list of FilterEffect entries as RecyclerView rows and tracks, for each entry id, its
 * download status, whether its icon has loaded, and which entry is selected for each filter type.
 * setFilterContent copies a group's children into filterItems, reads each entry's download status
 * from storage on an io thread, and merges the results into filterStates on the main thread before
 * redrawing. onBindViewHolder starts an ImageLoadTask for each unselected entry, and the
 * FilterLoadListener callbacks update downloadedIds, loadingIds and the row's look. Clicks and
 * selectNext/selectPrevious reach selectItem, which either applies a ready filter through
 * OnFilterSelectListener and EventBus or starts a FilterDownloadProc whose callbacks write the new
 * status back on the main thread.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.permission.NetworkMonitor;
import com.lemon.faceu.common.config3.DecorateChangeConfig;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.FilterUseEvent;
import com.lemon.faceu.common.event.HideSettingContentEvent;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterHelper;
import com.draletro.beauty.basic.filter.looks.LooksFilterControl;
import com.draletro.beauty.basic.filter.looks.LooksFilterManager;
import com.draletro.beauty.effect.FilterDownloadProc;
import com.draletro.beauty.effect.ImageLoadTask;
import com.draletro.beauty.update.FilterUpdateExecutor;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.anko.ToastsKt;

/**
 * Subclasses must implement onPositionChanged and may override getHeaderCount, supportsEffect,
 * isItemHighlighted, findExtraPosition, onPositionSelected and getItemLayoutId to add header rows
 * or change selection display.
 */
public abstract class BaseFilterAdapter extends RecyclerView.Adapter {
    /**
     * Marks that nothing is selected. selectedPosition starts here, isNothingSelected tests for
     * it, and findPositionById returns it when an id is not found.
     */
    public static final int NO_POSITION = -1;
    private static final String TAG = "FilterAdapter";
    private static final int MODE_EMPTY = 0; // content state: placeholders
    private static final int MODE_CONTENT = 1; // content state: filters loaded
    /**
     * Converted from 5 dp to pixels once, when the class is loaded.
     */
    public static final int ITEM_SPACING = MiscUtil.dpToPxApp(5.0f);
    protected static final int INVALID_POSITION = -1;
    /**
     * Static, so the value is shared by every adapter instance. setFilterContent writes it only in
     * one case, and otherwise it keeps whatever value it had before.
     */
    private static boolean sFilterNeedUnlock;
    /**
     * Compared against MODE_EMPTY in updateTextColor and showDownloadingState. setDisplayMode
     * redraws every row so the new mode takes effect.
     */
    protected int displayMode;
    /**
     * Maps a filter type to its selected effect id. setFilterContent stores the caller's map by
     * reference, and getSelectionMap returns the same object, so every put here changes the
     * caller's map too.
     */
    protected HashMap<Long, Long> filterSelections;
    protected OnFilterSelectListener listener;
    protected long filterType;
    /**
     * Includes the getHeaderCount offset when onBindViewHolder sets it. selectNext and
     * selectPrevious store the raw wrapped position.
     */
    protected int selectedPosition;
    /**
     * 这里需要选中Filter的Item的Id，和Item所对应的Id
     */
    private HashMap<Long, Long> selectionMap;
    /**
     * Holds the latest state-map subscription. Each setFilterContent call overwrites it.
     */
    private Disposable mapSubscription;
    private Disposable idSubscription;
    private boolean forceEnabled;
    private boolean selectFirstOnEmpty;
    private String resourceDir;
    /**
     * Starts at 0, which is MODE_EMPTY. While it is MODE_EMPTY, onBindViewHolder never indexes
     * filterItems.
     */
    private int contentState;
    private FilterGroupInfo currentGroup;
    private FilterEffect[] filterItems;
    private Context mContext;
    /**
     * Cache of download status per effect id. setFilterContent only adds ids that are not yet
     * present. findPositionById, selectItem and the download callbacks overwrite existing entries.
     */
    private HashMap<Long, Integer> filterStates;
    private Handler mainHandler;
    /**
     * Ids whose icon images ImageLoadTask has applied. An unforced click on an entry that is not
     * in this set does not apply the filter.
     */
    private HashSet<Long> downloadedIds;
    /**
     * Ids whose icon load has started but not yet finished or failed.
     */
    private Set<Long> loadingIds;
    /**
     * A value of -1 means no position is skipped during selectNext and selectPrevious.
     */
    private int excludedPosition = -1;
    /**
     * Per-type selections used when FilterUpdateExecutor is disabled. filterSelections is used
     * when it is enabled.
     */
    private HashMap<Long, Long> userSelections;
    private boolean hasEditableFilter;
    private boolean isSpecialType;
    private boolean isEditingEnabled;

    /**
     * Kept separate from filterItems.length because placeholder mode reports 6 rows while
     * filterItems may be empty.
     */
    private int itemCount;
    private LooksFilterControl filterConfig = LooksFilterManager.getInstance();
    private boolean allowSameSelection = false;
    private int defaultPosition = 0;
    private int textColorNormal;
    private int accentColor;

    public BaseFilterAdapter(Context context, OnFilterSelectListener listener) {
        itemCount = 0;
        filterSelections = new HashMap<>();
        filterItems = new FilterEffect[0];
        selectedPosition = NO_POSITION;
        userSelections = new HashMap<>();
        downloadedIds = new HashSet<>();
        loadingIds = new HashSet<>();
        this.mContext = context;
        // Stable ids together with getItemId returning the position mean an id names a slot, not
        // an effect.
        setHasStableIds(true);
        this.listener = listener;
        filterStates = new HashMap<>();
        // Used to post redraws onto the main thread from download callbacks and from
        // setFilterSelection.
        mainHandler = new Handler(Looper.getMainLooper());
        textColorNormal = ContextCompat.getColor(this.mContext, R.color.filter_text_color);
        accentColor = ContextCompat.getColor(this.mContext, R.color.app_color);
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    public void setFilterConfig(LooksFilterControl config) {
        filterConfig = config;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with no parent, so layout_ attributes on the item layout's root are not applied
        // by this call.
        View itemView = View.inflate(mContext, getItemLayoutId(), null);
        return new FilterViewHolder(itemView);
    }

    public int getItemLayoutId() {
        return R.layout.style_filter_item;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setExcludedPosition(int position) {
        excludedPosition = position;
    }

    public void setAllowSameSelection(boolean allow) {
        this.allowSameSelection = allow;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置滤镜的颜色
     *
     */
    private void updateTextColor(FilterViewHolder holder) {
        // The base isItemHighlighted always returns false, so in this class no text color is
        // written. When a subclass returns true, the color depends on displayMode.
        if (isItemHighlighted(filterType)) {
            if (displayMode == MODE_EMPTY) {
                holder.nameView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#C3C3C3"));
            }
        }
    }

    protected boolean supportsEffect() {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        // Placeholder rows drop the click listener and background, so a recycled row cannot start
        // a selection.
        if (contentState == MODE_EMPTY) {
            viewHolder.showPlaceholderState();
            viewHolder.contentLayout.setOnClickListener(null);
            viewHolder.contentLayout.setBackground(null);
            return;
        }

        // The adapter position indexes filterItems directly, with no getHeaderCount offset.
        FilterEffect item = filterItems[position];
        Long itemId = item.getEffectId();
        String itemName = item.getDisplayName();
        final int itemPosition = position;
        if (viewHolder.nameView != null) {
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(itemName);
        }

        viewHolder.contentLayout.setOnClickListener(new ItemClickListener(viewHolder, itemPosition, item));



        //防止Item的View的复用问题，将上一次绑定的View使用tag的方式来回收View
        if (viewHolder.iconView.getTag(R.id.filter_id_key) == null || (long) viewHolder.iconView.getTag(R.id.filter_id_key) != itemId) {
            // The cast unboxes the stored Long. The icon is cleared only when the row last showed
            // a different id, so rebinding the same entry keeps its drawn image.
            viewHolder.iconView.clear();
        }
        viewHolder.iconView.setTag(R.id.filter_id_key, itemId);

        // Entries flagged isSelected use BeautyFilterHelper's built-in icons and skip loading.
        // Other entries load by plain concatenation of resourceDir and the icon names.
        if (!item.isSelected) {
            String iconName = resourceDir + item.icon;
            String clickIconName = resourceDir + item.clickIcon;
            new ImageLoadTask(mContext, viewHolder.iconView, itemId, iconName, clickIconName, new FilterLoadListener(itemId, viewHolder)).start();
        } else {
            viewHolder.iconView.setResources(BeautyFilterHelper.getDefaultIcon(itemId, false),
                    BeautyFilterHelper.getDefaultIcon(itemId, true));
            viewHolder.showIconState();
        }

        // Re-read on every bind, so a replaced filterSelections map is picked up on the next
        // redraw.
        selectionMap = filterSelections;
        if (selectionMap != null) {
            // selectedPosition changes as a side effect of binding, and only for the matching row.
            // Example: filterSelections {1→42} with filterType 1, binding id 42 at position 3 with
            // no headers, sets selectedPosition to 3.
            if (selectionMap.get(filterType) != null && selectionMap.get(filterType).longValue() == itemId) {
                selectedPosition = itemPosition + getHeaderCount();
            }
            // Even when the entry matches the selection, the highlight is drawn only if
            // isItemSelectable allows it.
            if (isItemSelectable()) {
                if (selectionMap.get(filterType) != null && selectionMap.get(filterType).longValue() == itemId) {
                    viewHolder.iconView.setSelected(true);
                    // Editing mode needs both the first entry to be editable and isEditingEnabled
                    // to be true.
                    viewHolder.iconView.setIsEditing(hasEditableFilter && isEditingEnabled);
                    viewHolder.contentLayout.setSelected(true);
                } else {
                    viewHolder.iconView.setSelected(false);
                    viewHolder.iconView.setIsEditing(false);
                    viewHolder.contentLayout.setSelected(false);
                }
            } else {
                viewHolder.iconView.setSelected(false);
                viewHolder.iconView.setIsEditing(false);
                viewHolder.contentLayout.setSelected(false);
            }
        } else {
            viewHolder.iconView.setSelected(false);
            viewHolder.contentLayout.setSelected(false);
        }
        updateTextColor(viewHolder);
        // Entries flagged isSelected skip the download-state views and keep the icon state set
        // above.
        if (!item.isSelected) {
            updateItemState(itemId, viewHolder);
        }
    }

    public boolean isItemSelectable() {
        // With the base supportsEffect returning false, the first term is true and the result is
        // !allowSameSelection || looks available. So allowSameSelection=true with no looks group
        // gives false. With supportsEffect true, it needs both looks unavailable and
        // allowSameSelection false.
        return (!supportsEffect() || !filterConfig.isLooksGroupAvailable()) && (!allowSameSelection || (!supportsEffect() && filterConfig.isLooksGroupAvailable()));
    }

    private void updateItemState(long itemId, FilterViewHolder viewHolder) {
        // Entry id 1 ignores download state and always shows its icon.
        if (itemId == 1) {
            viewHolder.showIconState();
            return;
        }
        // While the icon has not loaded and a status is cached, a load in progress shows the
        // placeholder spinner, and status 3 shows the retry view. Both cases return before the
        // switch below.
        if (!downloadedIds.contains(itemId) && filterStates.get(itemId) != null) {
            int state = filterStates.get(itemId);
            if (loadingIds.contains(itemId)) {
                viewHolder.showPlaceholderState();
                return;
            }
            if (state == 3) {
                viewHolder.showRetryState();
                return;
            }
        }
        // download states: 1 and 4 show progress, 2 shows retry, 3 shows the icon
        if (filterStates.get(itemId) != null) {
            switch (filterStates.get(itemId)) {
                case 1:
                case 4:
                    viewHolder.showDownloadingState();
                    break;
                case 2:
                    viewHolder.showRetryState();
                    break;
                case 3:
                    viewHolder.showIconState();
                    break;
                default:
                    break;
            }
        }
    }

    public void showPlaceholders() {
        contentState = MODE_EMPTY;
        // Six spinner rows are shown. Switching contentState to MODE_EMPTY keeps onBindViewHolder
        // from reading filterItems.
        itemCount = 6;
        notifyDataSetChanged();
    }

    public void clear() {
        if (currentGroup != null) {
            // currentGroup is the instance built in setFilterContent, so this empties that
            // instance's children.
            currentGroup.setChildren(Collections.emptyList());
        }
        itemCount = 0;
        filterItems = new FilterEffect[0];
        notifyDataSetChanged();
    }

    /**
     * 初始化列表状态以及本地选中的Filter状态初始化
     *  @param resDir      美颜的本地目录
     * @param filterType  美颜的类型
     * @param group       Filter列表状态列表
     * @param selectedMap 选中的FilterID映射
     */
    public void setFilterContent(String resDir, long filterType, FilterGroupInfo group, HashMap<Long, Long> selectedMap) {
        // Type and selections are updated before the null check. On null children the method
        // returns with the earlier contentState, filterItems and itemCount still in place.
        Logger.i(TAG, "setFilterContent : " + filterType);

        // The fields change before group.getChildren() is checked, so on a null children list the
        // new type and selection map stay while the old rows remain.
        resourceDir = resDir;
        filterSelections = selectedMap;
        this.filterType = filterType;
        // This may write a default into the caller's selection map before any rows are built.
        ensureDefaultIntensity();
        currentGroup = new FilterGroupInfo(group);
        final FilterEffect[] filterArray;
        if (group.getChildren() == null) {
            Logger.e(TAG, "setFilterContent by groups is null");
            return;
        } else {
            // clear() resets itemCount and filterItems and redraws before the new array is
            // assigned below.
            clear();
            contentState = MODE_CONTENT;
            Logger.i(TAG, "setFilterContent by groups size " + group.getChildren().size());
            filterArray = new FilterEffect[group.getChildren().size()];
            for (int i = 0 ; i < group.getChildren().size(); i++) {
                filterArray[i] = group.getChildren().get(i);
            }
        }
        // Only the first child's type decides whether the list counts as editable.
        hasEditableFilter = filterArray.length > 0 && filterArray[0].getType() == 4;
        isSpecialType = filterType == 4L;
        // The first child becomes the default user selection only once per type. An empty list
        // sets no default.
        if (!FilterUpdateExecutor.isEnabled() && filterArray.length > 0 && userSelections.get(filterType) == null) {
            userSelections.put(filterType, group.getChildren().get(0).getEffectId());
        }
        // Computed only when the list is editable, a selection exists for the group id, and the
        // update executor is enabled. It is true when that id's decorate levels are not the
        // default.
        if (hasEditableFilter && selectedMap != null && selectedMap.get(currentGroup.id) != null && FilterUpdateExecutor.isEnabled()) {
            sFilterNeedUnlock = !DecorateChangeConfig.getDecorateLevels(selectedMap.get(currentGroup.id).longValue()).isDefault();
        }

        filterItems = filterArray;
        itemCount = filterItems.length;

        // The status lookup runs on an io thread. buildStateMap walks the captured filterArray,
        // which is the same array that just() emits, and reads itemCount only as a capacity hint.
        // Entries missing from storage are left out of the map.
        Observable.just(filterArray).subscribeOn(Schedulers.io()).map(new Function<FilterEffect[], Map<Long, Integer>>() {
            public Map<Long, Integer> buildStateMap(FilterEffect[] filters) {
                Map<Long, Integer> stateMap = new HashMap<>(itemCount);
                for (FilterEffect f : filterArray) {
                    FilterEffect item = findFilterItem(f.getEffectId());
                    if (item != null) {
                        // 得到滤镜的状态
                        stateMap.put(item.getEffectId(), item.getDownloadStatus());
                    }
                }

                return stateMap;
            }

            @Override
            public Map<Long, Integer> apply(FilterEffect[] filter) throws Exception {
                return buildStateMap(filter);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<Long, Integer>>() {
            public void cacheStates(Map<Long, Integer> states) {
                // An id already in filterStates keeps its value, so a status written by a click or
                // a download callback is not replaced by this storage snapshot.
                for (Long itemId : states.keySet()) {
                    if (!filterStates.containsKey(itemId)) {
                        filterStates.put(itemId, states.get(itemId));
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onNext(Map<Long, Integer> stateMap) {
                cacheStates(stateMap);
            }

            // Each observer keeps its own Disposable, so completing one call's stream disposes
            // that stream even after a later call has replaced mapSubscription.
            private Disposable ownSubscription;

            @Override
            public void onSubscribe(Disposable d) {
                ownSubscription = d;
                mapSubscription = d;
            }

            @Override
            public void onError(Throwable e) {
                disposeSubscription(ownSubscription);
            }

            @Override
            public void onComplete() {
                disposeSubscription(ownSubscription);
            }
        });
    }

    /**
     * Makes sure key 10 in the selection map has a nonzero value. A missing or zero entry is
     * replaced with 5000000.
     */
    private void ensureDefaultIntensity() {
        if (filterSelections != null) {
            Long intensity = filterSelections.get(10L);
            if (intensity == null || intensity.longValue() == 0) {
                filterSelections.put(10L, 5000000L);
            }
        }
    }

    /**
     * Checks for null and for an already-disposed subscription, so it can be called from both
     * onError and onComplete.
     */
    private void disposeSubscription(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Wraps past the end. With 5 rows, position 4 gives 0.
     */
    private int nextPosition(int currentPosition) {
        if (selectFirstOnEmpty) {
            selectFirstOnEmpty = true;
        }
        int nextPos = currentPosition + 1;
        return nextPos >= getItemCount() ? 0 : nextPos;
    }

    /**
     * Wraps before the start. With 5 rows, position 0 gives 4.
     */
    private int previousPosition(int currentPosition) {
        int previousPos = currentPosition - 1;
        return previousPos < 0 ? getItemCount() - 1 : previousPos;
    }

    protected int getHeaderCount() {
        return 0;
    }

    public boolean isNothingSelected() {
        return selectedPosition == NO_POSITION;
    }

    public void setSelectFirstOnEmpty(boolean select) {
        this.selectFirstOnEmpty = select;
    }

    public void setDefaultPosition(int position) {
        defaultPosition = position;
    }

    /**
     * When nothing is selected and selectFirstOnEmpty is set, selection starts at defaultPosition.
     * Otherwise it moves one step forward, skipping excludedPosition at most once. Example: 3
     * rows, excluded 0, current 2: the next position 0 is excluded, so 1 is selected.
     */
    public void selectNext() {
        if (!canNavigate()) {
            return;
        }

        int nextPos;
        if (selectedPosition == NO_POSITION && selectFirstOnEmpty) {
            nextPos = defaultPosition;
        } else {
            nextPos = nextPosition(selectedPosition);
        }

        if (excludedPosition != -1 && nextPos == excludedPosition) {
            nextPos = nextPosition(nextPos);
        }

        selectedPosition = nextPos;
        // One skip may land back on the excluded slot. Example: 1 row, excluded 0: next is 0, then
        // 0 again. The position is stored but nothing is selected.
        if (selectedPosition == excludedPosition) {
            return;
        }
        selectPosition(nextPos);
    }

    private boolean canNavigate() {
        // Navigation needs a current selection or selectFirstOnEmpty, and a non-empty filterItems
        // array.
        return (selectedPosition != NO_POSITION || selectFirstOnEmpty) && filterItems != null && filterItems.length != 0;
    }

    public void selectPrevious() {
        if (!canNavigate()) {
            return;
        }
        int previousPos;
        if (selectedPosition == NO_POSITION && selectFirstOnEmpty) {
            // Starts at 0, not at defaultPosition, when nothing is selected yet.
            previousPos = 0;
        } else {
            previousPos = previousPosition(selectedPosition);
        }

        if (excludedPosition != -1 && previousPos == excludedPosition) {
            previousPos = previousPosition(previousPos);
        }

        selectedPosition = previousPos;
        if (selectedPosition == excludedPosition) {
            return;
        }
        selectPosition(previousPos);
    }

    public int mapPosition(int position) {
        return position;
    }

    protected abstract void onPositionChanged(int position);

    /**
     * Positions below getHeaderCount go to onPositionSelected. The rest have the header count
     * subtracted to index filterItems, and are selected with force=true, which skips the
     * icon-loaded check.
     */
    public void selectPosition(int position) {
        if (position < getHeaderCount()) {
            onPositionSelected(position);
            return;
        }
        position -= getHeaderCount();
        FilterEffect item = filterItems[position];
        selectItem(position, item, true);
    }

    protected void onPositionSelected(int position) {

    }

    public void selectById(long itemId) {
        // findPositionById, which writes filterStates and the item's unzip URL, runs on the
        // main thread here. notifyItemChanged gets that filterItems index with no
        // getHeaderCount offset.
        Observable.just(itemId).subscribeOn(AndroidSchedulers.mainThread()).map(new Function<Long, Integer>() {
            // Runs on the main thread, so the filterStates writes in findPositionById happen on
            // the same thread as the bind code that reads them.
            public Integer resolvePosition(Long itemId) {
                return findPositionById(itemId);
            }

            @Override
            public Integer apply(Long itemId) throws Exception {
                return resolvePosition(itemId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).filter(new Predicate<Integer>() {
            public boolean isValidPosition(Integer position) {
                return position != NO_POSITION;
            }

            @Override
            public boolean test(Integer position) throws Exception {
                return isValidPosition(position);
            }
        }).subscribe(new Observer<Integer>() {
            public void applyPosition(Integer position) {
                notifyItemChanged(position);
            }

            @Override
            public void onNext(Integer integer) {
                applyPosition(integer);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Overwritten on each call. A terminal event disposes whatever subscription is
                // stored at that moment.
                idSubscription = d;
            }

            @Override
            public void onError(Throwable e) {
                disposeSubscription(idSubscription);
            }

            @Override
            public void onComplete() {
                disposeSubscription(idSubscription);
            }
        });
    }

    /**
     * 得到美颜id所对应的位置索引
     * @param itemId 美颜id
     * @return 美颜Item所在的位置索引
     */
    int findPositionById(long itemId) {
        // Returns the first filterItems index whose id matches, or NO_POSITION. It also copies the
        // storage record's unzip URL when its status is 3 and caches its status in filterStates.
        if (filterItems == null || filterItems.length == 0) {
            return NO_POSITION;
        } else {
            FilterEffect selectedItem = findFilterItem(itemId);
            if (selectedItem == null) {
                return NO_POSITION;
            }
            for (int i = 0; i < filterItems.length; i++) {
                if (filterItems[i].getEffectId() != itemId) {
                    continue;
                }
                if (selectedItem.getDownloadStatus() == 3) {
                    filterItems[i].setUnzipUrl(selectedItem.getUnzipUrl());
                }
                filterStates.put(filterItems[i].getEffectId(), selectedItem.getDownloadStatus());
                return i;
            }

            return NO_POSITION;
        }
    }

    protected int findExtraPosition(long id) {
        return -1;
    }

    void downloadFilter(String resDir, FilterEffect effectItem) {
        FilterDownloadProc downloadProc = new FilterDownloadProc(new FilterResourceListener(effectItem.getEffectId()));
        downloadProc.start(resDir, effectItem, effectItem.getType());
    }

    /**
     * Acts only when the adapter shows type 1. It records the id under key 1, redraws, and reports
     * the raw filterItems index to the listener. An id that is not found changes nothing.
     */
    public void selectFilterInGroupOne(long itemId) {
        if (filterType != 1L) {
            return;
        }

        for (int i = 0; i < filterItems.length; i++) {
            if (filterItems[i].getEffectId() != itemId) {
                continue;
            }
            filterSelections.put(1L, itemId);
            notifyDataSetChanged();
            listener.onFilterApplied(i, 1L, filterItems[i]);
            break;
        }
    }

    /**
     * 设置当前选中的Item滤镜
     * @param position 设置滤镜的位置
     * @param item     設置滤镜
     * @param force    是否开启强制选中
     */
    public void selectItem(int position, FilterEffect item, boolean force) {
        final long itemId = item.getEffectId();
        // Posted before any checks, so the event fires even when the click ends up doing nothing.
        EventBus.getInstance().post(new HideSettingContentEvent());
        // Entries flagged isSelected are applied without looking at download state.
        if (item.isSelected) {
            if (listener != null) {
                listener.onFilterChanged(item);
            }
            selectFilterInGroupOne(itemId);
            return;
        }

        // A click that arrives before the async state map has filled filterStates for this id is
        // ignored.
        if (filterStates.get(itemId) == null) {
            return;
        }
        int state = filterStates.get(itemId);
        // Offline, only an already-downloaded entry (status 3) goes on. Any other status shows the
        // network toast.
        if (NetworkMonitor.INSTANCE.isConnected() || state == 3) {
            switch (state) {
                case 3:
                    // An unforced click on a downloaded entry whose icon has not loaded only
                    // redraws the row, plus a toast when offline.
                    if (!downloadedIds.contains(itemId) && !force) {
                        if (!NetworkMonitor.INSTANCE.isConnected()) {
                            ToastsKt.toast(mContext, mContext.getResources().getString(R.string.str_net_error_tips));
                        }
                        notifyItemChanged(position);
                        break;
                    }

                    // With no listener, the selection is neither stored nor reported.
                    if (listener != null) {
                        if (FilterUpdateExecutor.isEnabled()) {
                            if (filterSelections.containsKey(filterType)) {
                                long selection = filterSelections.get(filterType).longValue();
                                int comparison = selection < itemId ? -1 : selection == itemId ? 0 : 1;
                            }
                            filterSelections.put(filterType, itemId);
                        } else {
                            if (userSelections.containsKey(filterType)) {
                                long selection = userSelections.get(filterType).longValue();
                                int comparison = selection < itemId ? -1 : selection == itemId ? 0 : 1;
                            }
                            userSelections.put(filterType, itemId);
                        }

                        // The listener is told first, then rows redraw with the new selection,
                        // then a FilterUseEvent is posted, then onFilterChanged runs.
                        listener.onFilterApplied(position, filterType, item);
                        notifyDataSetChanged();
                        postFilterUpdate(itemId, item.getName());
                        listener.onFilterChanged(item);
                    }
                    break;
                case 2:
                    // Status 1 is cached right away so the row shows progress.
                    // FilterResourceListener later replaces it with the status read from storage.
                    filterStates.put(itemId, 1);
                    FilterEffect filterItem = findFilterItem(itemId);
                    if (filterItem != null) {
                        downloadFilter(resourceDir, filterItem);
                    }
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } else {
            // 请检查网络
            ToastsKt.toast(mContext, mContext.getResources().getString(R.string.str_net_error_tips));
        }
    }

    public void selectItem(int position, FilterEffect item) {
        selectItem(position, item, false);
    }

    void postFilterUpdate(long filterId, String name) {
        FilterUseEvent event = new FilterUseEvent();
        // A narrowing cast keeps only the low 32 bits of the id.
        event.filterId = (int) filterId;
        event.filterName = name;
        EventBus.getInstance().post(event);
    }

    /**
     * The map write happens on the calling thread, while the redraw is posted to the main looper,
     * so notifyDataSetChanged runs on the main thread.
     */
    public void setFilterSelection(long filterType, long filterId) {
        if (FilterUpdateExecutor.isEnabled()) {
            filterSelections.put(filterType, filterId);
        } else {
            userSelections.put(filterType, filterId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public boolean isItemHighlighted(long filterId) {
        return false;
    }

    protected FilterEffect findFilterItem(long itemId) {
        // Type 10 (looks) reads the looks storage, and every other type reads the filter storage,
        // the storages FilterDownloadProc writes.
        return filterType == 10L ?
                AppCore.getInstance().getEffectStorageV2().getEffectById(itemId) :
                AppCore.getInstance().getFilterStorageV2().getEffectById(itemId);
    }

    public int getPositionById(long id) {
        // A subclass match wins. Otherwise the result is the filterItems index plus
        // getHeaderCount, unlike findPositionById, which returns the raw index.
        int position = findExtraPosition(id);
        if (position != -1) {
            return position;
        }
        if (filterItems != null) {
            for (int i = 0, n = filterItems.length; i < n; i++) {
                if (filterItems[i].effectId.longValue() == id) {
                    return i + getHeaderCount();
                }
            }
        }
        return -1;
    }

    public Map<Long, Long> getSelectionMap() {
        // Returns the live map, not a copy.
        return filterSelections;
    }

    public void setForceEnabled(boolean force) {
        forceEnabled = force;
    }

    @Override
    public long getItemId(int position) {
        // Returning the position as the id matches setHasStableIds(true) in the constructor.
        return position;
    }

    public interface OnFilterSelectListener {
        void onFilterApplied(int position, long type, FilterEffect item);

        void onEditRequested(int position);

        void onFilterChanged(final FilterEffect item);
    }

    /**
     * Each show* method sets the visibility of the icon, refresh icon and loading spinner, so
     * calling any one fully replaces the row's previous state.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout contentLayout;
        public TwoFaceImageView iconView;
        public ImageView refreshIcon;
        public TextView nameView;
        public AVLoadingIndicatorView loadingIndicator;

        public FilterViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_item_content);
            iconView = (TwoFaceImageView) itemView.findViewById(R.id.iv_filter_item_icon);
            refreshIcon = (ImageView) itemView.findViewById(R.id.iv_filter_item_icon_refresh);
            nameView = (TextView) itemView.findViewById(R.id.tv_display_name);
            loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_indicator);
        }

        void showPlaceholderState() {
            iconView.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE keeps the icon's space in the layout while the refresh icon is shown.
         */
        void showRefreshState() {
            iconView.setVisibility(View.INVISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Dims the icon, more strongly outside MODE_EMPTY (0.3 against 0.4).
         */
        void showDownloadingState() {
            iconView.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
            if (displayMode == MODE_EMPTY) {
                iconView.setAlpha(0.4f);
            } else {
                iconView.setAlpha(0.3f);
            }
        }

        void showIconState() {
            iconView.setVisibility(View.VISIBLE);
            // Alpha is reset because a recycled row may still be dimmed from showDownloadingState.
            iconView.setAlpha(1.0f);
            loadingIndicator.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
        }

        void showRetryState() {
            iconView.setVisibility(View.VISIBLE);
            iconView.setAlpha(1.0f);
            loadingIndicator.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.VISIBLE);
        }

        public RelativeLayout getContentLayout() {
            return contentLayout;
        }
    }

    /**
     * Filter列表的滤镜Item页的点击事件
     */
    class ItemClickListener implements View.OnClickListener {

        int position;
        FilterViewHolder holder;
        FilterEffect filterItem;
        long itemId;

        /**
         * Keeps the position and entry from bind time, so a click uses them as they were when the
         * row was last bound.
         */
        ItemClickListener(FilterViewHolder holder, int position, FilterEffect filterItem) {
            this.position = position;
            this.holder = holder;
            this.filterItem = filterItem;
            itemId = filterItem.getEffectId();
        }

        @Override
        public void onClick(View view) {
            // filterStates is read after selectItem, so it reflects any change selectItem made,
            // such as a retry setting status 1.
            selectItem(position, filterItem);
            Integer state = filterStates.get(itemId);
            // A row whose icon has not loaded shows the refresh icon. A loaded, downloaded row
            // that is already selected asks the listener to open editing.
            if (!downloadedIds.contains(itemId)) {
                holder.showRefreshState();
            } else if (state != null && state == 3) {
                holder.showIconState();
                if (holder.iconView.isSelected()) {
                    listener.onEditRequested(position);
                }
            }
        }
    }

    /**
     * Success and failure do the same thing: on the main thread they re-read the entry from
     * storage and cache the status stored there. An entry missing from storage leaves the row
     * unchanged.
     */
    class FilterResourceListener implements FilterDownloadProc.DownloadStateListener {

        long itemId;

        FilterResourceListener(long itemId) {
            this.itemId = itemId;
        }

        @Override
        public void onStateSuccess() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterEffect item = findFilterItem(itemId);
                    if (item != null) {
                        filterStates.put(itemId, item.getDownloadStatus());
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onStateFailure() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterEffect item = findFilterItem(itemId);
                    if (item != null) {
                        filterStates.put(itemId, item.getDownloadStatus());
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Keeps downloadedIds and loadingIds in step with the icon load and updates the view holder
     * captured at bind time.
     */
    class FilterLoadListener implements ImageLoadTask.ImageLoadListener {

        long itemId;
        FilterViewHolder holder;

        FilterLoadListener(long itemId, FilterViewHolder holder) {
            this.itemId = itemId;
            this.holder = holder;
        }

        @Override
        public void onApplied() {
            // The id is added to downloadedIds before updateItemState runs, so the not-yet-loaded
            // branch is skipped and the switch on the cached status decides the view.
            downloadedIds.add(itemId);
            updateItemState(itemId, holder);
            loadingIds.remove(itemId);
        }

        @Override
        public void onLoadStart() {
            // Marking the id as loading first makes updateItemState show the placeholder, as long
            // as a status is cached and the icon has not loaded yet.
            loadingIds.add(itemId);
            updateItemState(itemId, holder);
        }

        @Override
        public void onLoadFailed() {
            // Removing the id first lets updateItemState fall back to the cached status, showing
            // the retry view for status 3.
            loadingIds.remove(itemId);
            updateItemState(itemId, holder);
        }
    }
}
