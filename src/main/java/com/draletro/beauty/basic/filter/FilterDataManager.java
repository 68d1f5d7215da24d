/*
 * Keeps one shared instance that loads an effect list, first from local storage and then refreshed
 * through FilterUpdateExecutor, splits it into groups and per-group child arrays, and rebuilds the
 * map from group id to selected effect id out of saved ids and group defaults. loadFilters must
 * run initData, updateGroups and restoreSelection in that order. restoreSelection then either
 * loads bundled filters or starts a background task that fills makeup defaults, loads bundled
 * fallbacks and applies selections, and it also queues a lower-priority download pass. Selected
 * effects reach the UI through effectListener, either at once when their status is 3 or from
 * FilterDownloadCallback once a download finishes. Repository refreshes arrive through
 * repositoryListener, which repeats the group rebuild and restore on the main thread.
 */
package com.draletro.beauty.basic.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.config3.FaceAdjustConfigData;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.EffectStructUpdateEvent;
import com.lemon.faceu.common.filterstrength.FilterStrengthManager;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.effect.FilterDownloadProc;
import com.draletro.beauty.effect.LocalFilterLoader;
import com.draletro.beauty.effect2.EffectFragment;
import com.draletro.beauty.update.FilterUpdateExecutor;
import com.draletro.beauty.update.StyleUpdateExecutor;
import com.draletro.beauty.update.UpdateExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide holder of filter groups and the current per-group selection. Group ids 1, 2, 3 and
 * 10 are preset groups, and 10 is also the style group.
 */
public class FilterDataManager {

    private static final String TAG = "FilterPresenter";
    private static final String DEFAULT_PREFIX = "http://cdn.example/res/lens/";
    /**
     * Maps group id to selected effect id. restoreSelection replaces the whole map, so readers
     * that copied the reference keep the old map.
     */
    private static volatile HashMap<Long, Long> selectedFilterMap = new HashMap();
    /**
     * Maps group key to makeup effect id. It is filled only by fillDefaultFilterMap.
     */
    private static HashMap<Long, Long> defaultFilterMap = new HashMap<>();
    /**
     * Public and mutable. restoreSelection writes it as group 1's selection, and addLocalFilters
     * uses it both to find the beauty effect among group children and as the id of the bundled
     * beauty filter.
     */
    public static long defaultBeautyFilterId = 81001;
    /**
     * Bound to the main looper in the constructor. repositoryListener posts its rebuild through
     * it.
     */
    private Handler mainHandler;
    /**
     * Limits how many filters per preset group downloadImportantFilters sends at once. The seventh
     * and later children go to delayFilters.
     */
    private static final int maxImportantPerGroup = 6;
    /**
     * Passed to every FilterDownloadProc.start call. updateGroups overwrites it with the prefix
     * carried by filterData.
     */
    private String prefix;

    /**
     * Makeup ids loaded by restoreSelection. applyDefaultFilters applies or downloads the matching
     * group children, and FilterDownloadCallback selects them again when their download succeeds.
     */
    private static List<Long> extraFilterIds = new ArrayList<>();

    /**
     * Null until initData loads local effects or a refresh succeeds. initData returns early once
     * it is set, so local data loads at most once.
     */
    private EffectListInfo filterData;
    /**
     * Starts as an empty array rather than null, so the lookup and download loops run zero times
     * before any data loads.
     */
    private FilterGroupInfo[] groups = new FilterGroupInfo[0];
    /**
     * Parallel to groups: entry i holds the children of groups[i] as an array.
     */
    private List<FilterEffect[]> groupFilters = new ArrayList<>();

    /**
     * Created lazily by initData or loadWithCallback. updateGroups, restoreSelection and the save
     * methods call it directly, so one of those two must have run first.
     */
    private FilterUpdateExecutor filterRepository;
    /**
     * Set by the first addLocalFilters call and never reset, so bundled fallbacks load at most
     * once per process.
     */
    private boolean defaultsChecked = false;
    private volatile static FilterDataManager instance;
    /**
     * Receives every effect that gets applied. It is null before setEffectListener and after
     * onDetach.
     */
    private EffectFragment.ActionListener effectListener;
    /**
     * Incremented once for each bundled filter handed to LocalFilterLoader.
     */
    private AtomicInteger localFilterCount = new AtomicInteger(0);
    /**
     * Incremented in applyDefaultFilters once for each non-style group that has a selection, and
     * once more when the style effect is sent for download.
     */
    private AtomicInteger downloadCount = new AtomicInteger(0);
    /**
     * Filters left over by downloadImportantFilters. They are filled and cleared only inside
     * synchronized methods.
     */
    List<FilterEffect> delayFilters = new ArrayList<>();
    /**
     * Given to LocalFilterLoader for bundled filters. A successful load is selected in the UI only
     * if a listener is attached.
     */
    private LocalFilterLoader.LoadResultCallback downloadListener = new LocalFilterLoader.LoadResultCallback() {

        @Override
        public void onResult(FilterEffect filterEffect, boolean isSuccess) {
            if (isSuccess && filterEffect != null && effectListener != null) {
                effectListener.onItemSelected(filterEffect);
            }
        }
    };
    /**
     * Set by loadWithCallback and may be null. repositoryListener forwards results and errors to
     * it.
     */
    UpdateExecutor.UpdateListener loadCallback;
    /**
     * Installed on the repository by loadWithCallback, so every refresh result passes through here
     * before reaching loadCallback.
     */
    private UpdateExecutor.UpdateListener repositoryListener = new UpdateExecutor.UpdateListener() {
        @Override
        public void onSuccess(final EffectListInfo result) {
            // Group and selection state is rebuilt on the main thread. A result with no groups is
            // reported as error -1 instead.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result.getFirsts().size() != 0) {
                        filterData = result;
                        updateGroups();
                        // Passes true, and because groups is now non-empty, restoreSelection
                        // rebuilds the map against the new groups and starts
                        // loadDefaultFilterAsync again.
                        restoreSelection(AppCore.getInstance().getContext(), true);
                        if (loadCallback != null) {
                            loadCallback.onSuccess(result);
                        }
                        // Posted after loadCallback has run. onError posts the failure form of the
                        // event, carrying the code.
                        EventBus.getInstance().post(new EffectStructUpdateEvent(true));
                    } else {
                        // Calls this listener's own onError, so an empty result reaches
                        // loadCallback and the event bus exactly like a repository error.
                        onError(-1);
                    }
                }
            });
        }

        @Override
        public void onError(int code) {
            if (loadCallback != null) {
                loadCallback.onError(code);
            }
            EventBus.getInstance().post(new EffectStructUpdateEvent(false, code));
        }
    };

    /**
     * prefix is always null here. The default holds until updateGroups takes the prefix from
     * loaded data.
     */
    private FilterDataManager() {
        // Uses the main looper, so posted rebuilds run on the UI thread whichever thread first
        // calls getInstance.
        mainHandler = new Handler(Looper.getMainLooper());
        if (prefix == null) {
            prefix = DEFAULT_PREFIX;
        }
    }

    /**
     * Double-checked locking. This relies on instance being volatile, so other threads never see a
     * half-built object.
     */
    public static FilterDataManager getInstance() {
        if (instance == null) {
            synchronized (FilterDataManager.class) {
                if (instance == null) {
                    instance = new FilterDataManager();
                }
            }
        }

        return instance;
    }

    /**
     * 加载本地滤镜数据
     */
    private void initData() {

        // Later calls keep the current data. filterData is replaced afterwards only through
        // repositoryListener.
        if (filterData != null) {
            return;
        }

        if (filterRepository == null) {
            filterRepository = new FilterUpdateExecutor();
        }

        // Local effects load synchronously, so the caller has groups at once. loadWithoutCallback
        // then asks the repository to refresh if its data is stale, and any new data arrives later
        // on the main thread.
        filterData = filterRepository.loadLocalEffects();
        loadWithoutCallback();

    }

    /**
     * Order matters. Groups must be built from filterData before a selection can be restored
     * against them.
     */
    public void loadFilters(Context context, boolean tryRestore) {
        initData();
        updateGroups();
        restoreSelection(context, tryRestore);
    }

    /**
     * Rebuilds groups and groupFilters from filterData. Index i of groupFilters holds the children
     * of groups[i]. Each group's checked id is saved as a valid default.
     */
    private void updateGroups() {
        if (filterData == null) {
            return;
        }
        // Replaced before the empty check, so with zero groups it stays empty and still matches
        // the empty groups array.
        groupFilters = new ArrayList<>();
        prefix = filterData.getUrlPrefix();
        groups = filterData.getFirsts().toArray(new FilterGroupInfo[filterData.getFirsts().size()]);

        if (groups.length == 0) {
            Logger.e(TAG, "filter groups info size is 0");
            return;
        }
        List<Long> validDefaultFilterIds = new ArrayList<>();

        for (FilterGroupInfo group : groups) {
            // For example, with groups 1 and 2 whose children are [a, b] and [c], groupFilters
            // becomes [[a, b], [c]] and the saved list is [checked id of 1, checked id of 2].
            groupFilters.add(group.getChildren().toArray(new FilterEffect[group.getChildren().size()]));
            validDefaultFilterIds.add(group.getCheckedId());
        }

        // Strength types are refreshed from the new children every time the groups are rebuilt.
        updateFilterTypes();
        filterRepository.saveFilterIds(validDefaultFilterIds);
    }

    /**
     * Records each id under its owning group, and a later id for the same group overwrites an
     * earlier one. Ids of unknown groups are ignored. Then the caller's list is replaced with all
     * selections except the style group (10) and saved.
     */
    public void updateSelectedFilters(List<Long> filters) {
        // Built from the current groups. If an effect id appears in two groups, the later group
        // wins.
        HashMap<Long, Long> idToGroupMap = new HashMap<>();

        for (int i = 0; i < groupFilters.size(); i++) {
            for (int j = 0; j < groupFilters.get(i).length; j++) {
                idToGroupMap.put(groupFilters.get(i)[j].getEffectId(), groups[i].id);
            }
        }

        // For example, if groups 2 and 3 hold 2001 and 3005, the input [2001, 3005, 9999] records
        // 2 to 2001 and 3 to 3005 and ignores 9999.
        for (int i = 0; i < filters.size(); i++) {
            Long id = idToGroupMap.get(filters.get(i));
            if (id != null) {
                // Writes into the shared map in place, so every reader sees the change.
                selectedFilterMap.put(id, filters.get(i));
            }
        }

        if (selectedFilterMap == null || selectedFilterMap.isEmpty()) {
            return;
        }

        // The caller's list is emptied and refilled, so it acts as an out parameter. When the map
        // is empty the method returns before this point and leaves the list untouched.
        filters.clear();

        // Output order follows HashMap iteration, not input order.
        for (Long id : selectedFilterMap.keySet()) {
            if (id != null && id != 10) {
                filters.add(selectedFilterMap.get(id));
            }
        }

        filterRepository.saveDefaultMakeupIds(filters);
    }

    public void selectFilter(long value) {
        // Only forwards the value to StyleUpdateExecutor. selectedFilterMap is not changed here.
        StyleUpdateExecutor.getInstance().setStyleValue(value);
    }


    public void updateExtraFilters(List<Long> filters) {
        // Saved as given. extraFilterIds is not refreshed until the next restoreSelection.
        filterRepository.saveUserMakeupIds(filters);
    }

    /**
     * Rebuild order: saved ids, then group 1 forced to defaultBeautyFilterId, then each group
     * whose selection is not among its items falls back to its checked id, and finally the style
     * entry. With no groups only bundled filters are loaded.
     */
    private void restoreSelection(Context context, boolean tryRestore) {
        if (groups == null || groups.length != 0) {
            // Filled locally and published only once complete.
            HashMap<Long, Long> selectedFilterMap = new HashMap<>();

            HashMap<Long, Long> filterToGroupMap = new HashMap<>();
            // Only pairs present in both groups and groupFilters are indexed.
            int minGroupNum = groupFilters.size();
            // Clamped to the shorter of the two lengths, so index i is valid in both.
            if (minGroupNum >= groups.length) {
                minGroupNum = groups.length;
            }
            for (int i = 0; i < minGroupNum; i++) {
                int groupFilterCount = groupFilters.get(i).length;
                for (int j = 0; j < groupFilterCount; j++) {
                    filterToGroupMap.put(groupFilters.get(i)[j].getEffectId(), groups[i].id);
                }
            }


            // Saved ids that belong to no indexed group are dropped.
            List<Long> realFilterIds = filterRepository.loadFilterIds();

            for (int j = 0; j < realFilterIds.size(); j++) {
                Long id = filterToGroupMap.get(realFilterIds.get(j));
                if (id != null) {
                    selectedFilterMap.put(id, realFilterIds.get(j));
                }
            }
            // Even after this, the validity loop below replaces it with group 1's checked id if
            // group 1's items do not list defaultBeautyFilterId.
            selectedFilterMap.put(1L, defaultBeautyFilterId);

            //美妆单独存放
            FilterConfig.filterMakeupEffects(AppCore.getInstance().getContext(), filterData);
            // extraFilterIds is replaced with the repository's makeup ids on every restore.
            extraFilterIds = filterRepository.loadMakeupIds();

            if (selectedFilterMap.size() == 0) {
                for (FilterGroupInfo group : groups) {
                    selectedFilterMap.put(group.getId(), group.getCheckedId());
                }
            }

            for (FilterGroupInfo group : groups) {
                // Tests getItems, not children. A group with no entry maps to null here and so
                // also falls back to its checked id, unless its items contain null.
                if (!group.getItems().contains(selectedFilterMap.get(group.getId()))) {
                    selectedFilterMap.put(group.getId(), group.getCheckedId());
                }
            }

            // Written last, so no earlier step can overwrite it. The key comes from
            // getDefaultStyleValue and the value from getStyleValue.
            selectedFilterMap.put(StyleUpdateExecutor.getInstance().getDefaultStyleValue(), StyleUpdateExecutor.getInstance().getStyleValue());
            // Published with a single volatile write, so readers see either the old map or the
            // complete new one.
            FilterDataManager.selectedFilterMap = selectedFilterMap;
        }

        if (groups == null || groups.length == 0) {
            // With no groups only bundled fallbacks load, and nothing is downloaded.
            addLocalFilters();
            return;
        }

        loadDefaultFilterAsync();
    }

    /**
     * Default filters are applied on a NORMAL-priority task, and important downloads are queued
     * separately at LOW priority.
     */
    public void loadDefaultFilterAsync() {
        // Order inside the task matters: makeup defaults come first because addLocalFilters reads
        // key 90001 of defaultFilterMap, then bundled fallbacks, then the selected effects.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                fillDefaultFilterMap();
                addLocalFilters();
                applyDefaultFilters();
            }
        }, "loadAndApplyDefaultFilter", ExecutorType.NORMAL);
        // Queued right away rather than after the task finishes, so the two tasks may run in
        // either order.
        scheduleImportantDownload();
    }

    public void fillDefaultFilterMap() {

        // Positions 0 to 4, when present, go to keys 201, 203, 202, 204 and 90001, in
        // that order.
        List<Long> makeupIds = filterRepository.loadMakeupIds();

        // Nothing is written when there are no ids, so keys filled by an earlier call remain.
        if (makeupIds == null || makeupIds.size() <= 0) {
            return;
        }

        long[] keys = {201L, 203L, 202L, 204L, 90001L};
        // For example, with three saved ids [x, y, z] only keys 201, 203 and 202 are set. Keys 204
        // and 90001 keep earlier values or stay absent.
        for (int i = 0; i < keys.length && i < makeupIds.size(); i++) {
            defaultFilterMap.put(keys[i], makeupIds.get(i));
        }
    }

    /**
     * 下载美妆和风格滤镜
     */
    private void applyDefaultFilters() {
        // Local reference, so a concurrent restoreSelection does not swap the map mid-loop.
        HashMap<Long, Long> selectFilterMap = FilterDataManager.selectedFilterMap;

        // load styles filter when init
        FilterEffect styleEffect = null;

        // An empty map skips both the group loop and the style lookup.
        if (selectFilterMap.size() > 0) {
            for (FilterGroupInfo group : groups) {

                // Group 10 is resolved through effect storage instead of its own children, and it
                // is applied after the extra ids below.
                if (group.id == 10) {
                    if (selectFilterMap.containsKey(group.id)) {
                        long filterId = selectFilterMap.get(group.id);
                        Logger.e(TAG, "Style filterId: " + filterId + "  group.groupId: " + group.id);
                        styleEffect = AppCore.getInstance().getEffectStorageV2().getEffectById(filterId);
                    }
                } else {
                    if (selectFilterMap.get(group.id) != null) {
                        long filterId = selectFilterMap.get(group.id);
                        FilterEffect filterEffect = null;

                        if (group.children != null) {
                            for (FilterEffect item : group.children) {
                                // Linear search of the group's children. The first match wins.
                                if (item.getEffectId() == filterId) {
                                    filterEffect = item;
                                    break;
                                }
                            }
                        }

                        Logger.i(TAG, "filterId: " + filterId + "  group.groupId: " + group.id);

                        if (filterEffect != null) {
                            // With status 3 the filter is applied only if its resource is also
                            // present in resource storage.
                            if (filterEffect.getDownloadStatus() == 3) {
                                Logger.i(TAG, "filterId: " + filterId + "  status: " + filterEffect.getDownloadStatus());
                                if (AppCore.getInstance().getFilterStorageV2().getEffectById(filterEffect.getEffectId()) != null && effectListener != null) {
                                    effectListener.onItemSelected(filterEffect);
                                }
                            } else {
                                // Any other status starts a download. FilterDownloadCallback
                                // applies the result only if it is still some group's selection or
                                // an extra id.
                                new FilterDownloadProc(new FilterDownloadCallback(false, filterEffect)).start(prefix, filterEffect, filterEffect.getType());
                            }
                        }
                        // Counted for every group with a selection, even when the id is not among
                        // its children.
                        downloadCount.incrementAndGet();
                    }
                }
            }
        }

        if (extraFilterIds != null && extraFilterIds.size() > 0) {
            // Each extra id is searched across all groups. The break leaves only the inner loop,
            // so a match in a later group replaces one found in an earlier group.
            for (Long id : extraFilterIds) {

                FilterEffect newEffect = null;
                for (FilterGroupInfo group : groups) {
                    if (group.children != null) {
                        for (FilterEffect item : group.children) {
                            if (item.getEffectId() == id) {
                                newEffect = item;
                                break;
                            }
                        }
                    }
                }

                if (newEffect != null) {
                    // Unlike the group path, status 3 is applied here without checking filter
                    // storage. With status 3 and no listener, the effect falls to the download
                    // branch.
                    if (newEffect.getDownloadStatus() == 3 && effectListener != null) {
                        effectListener.onItemSelected(newEffect);
                    } else {
                        new FilterDownloadProc(new FilterDownloadCallback(false, newEffect)).start(prefix, newEffect, newEffect.getType());
                    }
                }
            }
        }

        if (styleEffect != null) {
            // Status 3 is applied directly. Otherwise the style effect is downloaded and counted.
            if (styleEffect.getDownloadStatus() == 3) {
                if (effectListener != null) {
                    effectListener.onItemSelected(styleEffect);
                }
            } else {
                new FilterDownloadProc(new FilterDownloadCallback(false, styleEffect)).start(prefix, styleEffect, styleEffect.getType());
                downloadCount.incrementAndGet();
            }
        }
    }

    /**
     * 加载本地默认滤镜和美颜滤镜
     */
    private void addLocalFilters() {
        // Checked before any lookup, so later calls do nothing even after new groups load.
        if (defaultsChecked) {
            return;
        }

        defaultsChecked = true;
        HashMap<Long, Long> selectFilterMap = FilterDataManager.selectedFilterMap;
        long body = defaultBeautyFilterId;
        long styleId = -1;
        // Reads key 3, so the bundled style fallback depends on group 3's selection. It stays -1
        // when there is none.
        if (selectFilterMap.size() != 0 && selectFilterMap.get(3L) != null) {
            styleId = selectFilterMap.get(3L);
        }
        long makeupId = -1;
        // Taken from position 4 of the saved makeup ids through fillDefaultFilterMap. It stays -1
        // when fewer than five ids were saved.
        if (defaultFilterMap != null && defaultFilterMap.get(90001L) != null) {
            makeupId = defaultFilterMap.get(90001L);
        }

        FilterEffect beautyEffect = null;
        FilterEffect styleEffect = null;

        for (FilterGroupInfo group : groups) {
            if (group.children != null) {
                for (FilterEffect effect : group.children) {
                    // Later matches overwrite earlier ones, so the last group that holds the id
                    // wins.
                    if (effect.getEffectId() == styleId) {
                        styleEffect = effect;
                    } else if (effect.getEffectId() == body) {
                        beautyEffect = effect;
                    } else {
                        long makeupResId = effect.getEffectId();
                        int order = makeupResId < makeupId ? -1 : makeupResId == makeupId ? 0 : 1;
                    }
                }
            }
        }

        // When the selected filter is absent or not at status 3, the bundled copy (version -1) is
        // loaded instead. The same applies to the beauty filter below.
        if (styleEffect == null || styleEffect.getDownloadStatus() != 3) {
            // Counted before loading, whether or not the load succeeds.
            localFilterCount.incrementAndGet();
            FilterEffect filterEffect = new FilterEffect();
            filterEffect.effectId = 10026L;
            filterEffect.setZipUrl("10026.zip");
            filterEffect.setVersion(-1);
            filterEffect.setType(5);
            // The result goes to downloadListener, which selects the filter only on success.
            new LocalFilterLoader().load(filterEffect, downloadListener);

            Logger.i(TAG, "local filter");
        }

        if (beautyEffect == null || beautyEffect.getDownloadStatus() != 3) {
            localFilterCount.incrementAndGet();
            FilterEffect filterEffect = new FilterEffect();
            // Takes the current value of defaultBeautyFilterId while the zip name stays fixed.
            filterEffect.effectId = defaultBeautyFilterId;
            filterEffect.setZipUrl("81001.zip");
            filterEffect.setVersion(-1);
            filterEffect.setType(3);
            new LocalFilterLoader().load(filterEffect, downloadListener);

            Logger.i(TAG, "local beauty");
        }
    }

    public void setEffectListener(EffectFragment.ActionListener effectListener) {
        this.effectListener = effectListener;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Returns the live static map, so callers see later fills and can change its contents.
     */
    public HashMap<Long, Long> getDefaultFilterMap() {
        return defaultFilterMap;
    }

    public EffectListInfo getFilterData() {
        return filterData;
    }

    /**
     * Get filter groups by ids
     *
     * @param filtersId groups ids
     * @return filter groups
     */
    public FilterGroupInfo[] getGroupsByIds(long[] filtersId) {
        // The result always has the input's length. For example, ids [1, 99] with no group 99 give
        // [group 1, null].
        FilterGroupInfo[] result = new FilterGroupInfo[filtersId.length];

        for (int i = 0; i < filtersId.length; i++) {
            for (FilterGroupInfo groupInfo : groups) {
                if (groupInfo.id == filtersId[i]) {
                    result[i] = groupInfo;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Every requested id gets a key. Ids with no selection map to null.
     */
    public HashMap<Long, Long> getFilterMapByIds(long[] filtersId) {
        HashMap<Long, Long> result = new HashMap<>();
        for (int i = 0; i < filtersId.length; i++) {
            result.put(filtersId[i], selectedFilterMap.get(filtersId[i]));
        }
        return result;
    }

    /**
     * Get filters by ids
     *
     * @param filtersId filters ids
     * @return filters
     */
    public EffectListInfo getFiltersByIds(long[] filtersId) {
        // Requires filterData to be loaded first, because it is used without a null check.
        return filterData.subsetByIds(filtersId);
    }

    /**
     * Works on the groups passed in, not the stored ones, and produces the same layout as
     * groupFilters.
     */
    public List<FilterEffect[]> toFilterLists(FilterGroupInfo[] groups) {
        List<FilterEffect[]> result = new ArrayList<>();
        for (FilterGroupInfo group : groups) {
            result.add(group.getChildren().toArray(new FilterEffect[group.getChildren().size()]));
        }

        return result;
    }

    /**
     * Replaces any earlier listener. The refresh runs only when the repository decides the data is
     * stale.
     */
    public void loadWithCallback(UpdateExecutor.UpdateListener listener) {

        if (filterRepository == null) {
            filterRepository = new FilterUpdateExecutor();
        }

        // The internal listener is set on every call. It forwards to whichever loadCallback is
        // current when the result arrives.
        filterRepository.setListener(repositoryListener);
        this.loadCallback = listener;
        filterRepository.updateIfStale();
    }

    public void loadWithoutCallback() {
        loadWithCallback(null);
    }

    public boolean isReady() {
        // True once data is set, at least one group exists and the first group has a children
        // list.
        return getFilterData() != null && groups != null && groups.length > 0 && groups[0].getChildren() != null;
    }

    private void scheduleImportantDownload() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                downloadImportantFilters();
            }
        }, "try down load important filter", ExecutorType.LOW);
    }

    /**
     * Public, so the caller decides when the rest download. It does nothing until
     * downloadImportantFilters has filled delayFilters.
     */
    public void scheduleDelayDownload() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                downloadDelayFilters();
            }
        }, "try down load delay filter", ExecutorType.LOW);
    }


    /**
     * Up to six filters per preset group download now, and all the rest wait for
     * scheduleDelayDownload. delayFilters is cleared first, so repeated runs do not add
     * duplicates.
     */
    private synchronized void downloadImportantFilters() {

        // Before data loads, nothing is queued and delayFilters keeps its previous content.
        if (groups.length == 0) {
            return;
        }

        delayFilters.clear();
        List<FilterEffect> list = new ArrayList<>();
        for (FilterGroupInfo groupInfo : groups) {
            int importantCount = 0;
            for (FilterEffect filter : groupInfo.getChildren()) {
                // For example, a preset group with nine children sends six now and defers three,
                // while every child of a non-preset group is deferred.
                if (isPresetGroup(groupInfo.id) && importantCount < maxImportantPerGroup) {
                    list.add(filter);
                    importantCount++;
                } else {
                    delayFilters.add(filter);
                }
            }
        }

        downloadFilters(list);
    }

    private boolean isPresetGroup(long groupId) {
        return groupId == 3 || groupId == 2 || groupId == 1 || groupId == 10;
    }

    /**
     * Downloads and then empties the deferred list. It is synchronized with
     * downloadImportantFilters, which refills it.
     */
    private synchronized void downloadDelayFilters() {
        if (delayFilters.size() == 0) {
            return;
        }

        // Cleared only after every entry has been passed to downloadFilters, so a second call does
        // nothing until the list is refilled.
        downloadFilters(delayFilters);
        delayFilters.clear();
    }

    /**
     * Null entries are skipped. Only statuses 0, 1, 2 and 4 start a download.
     */
    private void downloadFilters(List<FilterEffect> filters) {
        for (FilterEffect filter : filters) {
            if (filter == null) {
                continue;
            }

            if (filter.getDownloadStatus() == 0 ||
                    filter.getDownloadStatus() == 2 ||
                    filter.getDownloadStatus() == 4 ||
                    filter.getDownloadStatus() == 1) {
                new FilterDownloadProc(new FilterDownloadCallback(false, filter)).start(prefix, filter, filter.getType());
            }
        }
    }

    /**
     * Applies a downloaded filter only if it is still wanted, meaning it is the current selection
     * of some group or one of extraFilterIds.
     */
    class FilterDownloadCallback implements FilterDownloadProc.DownloadStateListener {
        boolean fromLocal;
        FilterEffect filter;

        FilterDownloadCallback(boolean fromLocal, FilterEffect filter) {
            this.fromLocal = fromLocal;
            this.filter = filter;
        }


        @Override
        public void onStateSuccess() {
            // Reads the map at callback time, so if a selection changed while downloading, the old
            // filter is not applied.
            HashMap<Long, Long> selectFilterMap = FilterDataManager.selectedFilterMap;
            for (FilterGroupInfo group : groups) {
                if (selectFilterMap.get(group.id) != null &&
                        (selectFilterMap.get(group.id)) == filter.getEffectId() &&
                        effectListener != null) {
                    effectListener.onItemSelected(filter);
                }
            }

            // A filter that is both selected and listed in extraFilterIds is passed to
            // onItemSelected twice.
            for (Long id : extraFilterIds) {
                if (filter != null && effectListener != null && id == filter.getEffectId()) {
                    effectListener.onItemSelected(filter);
                }
            }
        }

        @Override
        public void onStateFailure() {
        }
    }


    /**
     * Group 1 configs are migrated first. Group 3 is left out of custom strengths. Keys are effect
     * ids cast to int. Styles are refreshed after the strengths are set.
     */
    private void updateFilterTypes() {
        // Update custom strength
        HashMap<Integer, Integer> customStrengths = new HashMap<>();
        for (FilterGroupInfo group : groups) {
            if (group.id == 1) {
                FaceAdjustConfigData.migrateOldConfig(group.children);
            }
            if (group.id == 3)
                continue;

            for (FilterEffect item : group.children) {
                // The cast keeps only the low 32 bits, so an id outside int range maps to a
                // different key. A later group holding the same id overwrites the type.
                customStrengths.put((int) item.getEffectId(), item.getType());
            }
        }

        // Strengths are set before applyConfig, which runs afterwards.
        FilterStrengthManager.getInstance().setCustomStrengths(customStrengths);

        StyleUpdateExecutor.applyConfig();
    }

    /**
     * Every callback checks effectListener for null, so results that arrive after detach are
     * dropped.
     */
    public void onDetach() {
        if (this.effectListener != null) {
            this.effectListener = null;
        }
    }


}
