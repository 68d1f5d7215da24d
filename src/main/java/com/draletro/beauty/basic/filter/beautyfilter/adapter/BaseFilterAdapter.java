/*
 * Abstract fold-list adapter for filter rows: top-level items and their expandable children each
 * get a name, an icon loaded from prefix plus URL, selected and editing flags and a status dot.
 * setFilterContent stores the prefix, the caller's id maps (held in a FilterSelectionState) and
 * the group's effects, then calls the subclass hook loadFilterGroup. updateEffect records download
 * statuses in effectStates, and both bind methods read those statuses and the id maps, then report
 * selections back through FilterItemListener. Status dots appear only after an icon load has
 * reported success through ImageLoadCallback. setFilterContent must run before any row binds,
 * because the selection getters dereference the state object it creates.
 */
package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.view.fold.FoldAdapter;
import com.common.view.fold.holder.FoldChildHolder;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config3.DecorateChangeConfig;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage.SelectableItems;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.FilterOptions;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterHelper;
import com.draletro.beauty.basic.filter.beautyfilter.FilterItemBase;
import com.draletro.beauty.basic.filter.beautyfilter.click.ApplyFilterClick;
import com.draletro.beauty.basic.filter.beautyfilter.click.DownloadFilterClick;
import com.draletro.beauty.basic.filter.beautyfilter.holder.FilterChildHolder;
import com.draletro.beauty.basic.filter.beautyfilter.holder.FilterItemHolder;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.ChildFilterItemData;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterItemData;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterSelectionState;
import com.draletro.beauty.effect.ImageLoadTask;
import com.draletro.beauty.update.FilterUpdateExecutor;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 自定义基类
 */
public abstract class BaseFilterAdapter extends FoldAdapter<FilterItemHolder, FilterChildHolder> {
    protected static final String TAG = "a";

    //滤镜加载路径前缀
    private String prefix;

    //引用上下文对象
    protected Context mContext;

    //选中状态记录
    protected FilterSelectionState selectionState;

    //记录滤镜类型
    protected long filterType;
    //记录对应类型下的资源内容
    private FilterGroupInfo filterGroup;

    //滤镜效果元素集合
    protected FilterEffect[] filterEffects = new FilterEffect[]{};
    /**
     * A value of 0 selects the full-screen look everywhere: thumb URLs as selected images, a
     * cleared check mark and a text color that depends on selection. Any other value uses the
     * normal styling.
     */
    private int displayMode;
    /**
     * Set by setFilterContent when the first effect of the loaded group has type 4; together with
     * editingEnabled it decides whether a selected icon is shown in its editing state.
     */
    private boolean firstIsSpecial = false;
    private LayoutInflater inflater;
    protected Handler mainHandler;
    protected FilterItemListener listener;
    /**
     * Download status per effect id, written by updateEffect and seeded by the subclass load.
     * getLevels returns this map; getEffectStates returns a different map held by the selection
     * state.
     */
    protected HashMap<Long, Integer> effectStates;
    private boolean editingEnabled = false;

    /**
     * Rebinds every row so that styling, dots and icon paths pick up the new mode.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    //判断是否展开了二级界面
    //选中状态使用颜色进行替换
    private void applyItemStyle(FilterItemBase itemBase, boolean useArrow) {
        // Full-screen mode: the check mark is always cleared, and only child holders get a
        // background, chosen by whether filterType is 2. The text color depends only on the
        // holder's selected flag.
        if (displayMode == 0) {
            itemBase.setChecked(false);
            if (itemBase instanceof FoldChildHolder) {
                if (filterType == 2L) {
                    itemBase.setBackgroundResource(R.drawable.filter_item_fullscreen_bg);
                } else {
                    itemBase.setBackgroundResource(R.drawable.filter_item_fullscreen_background);
                }
            }
            if (itemBase.isSelected()) {
                itemBase.setTextColor(Color.WHITE);
            } else {
                itemBase.setTextColor(Color.parseColor("#4cffffff"));
            }

        } else {
            // In the other modes, a parent row shows a check only when it is selected and not
            // drawn with an arrow; bindItemHolder passes true for an expanded group that has
            // children. Child rows get the child background instead.
            if (!(itemBase instanceof FoldChildHolder)) {
                itemBase.setChecked(!useArrow && itemBase.isSelected());
            } else {
                itemBase.setBackgroundResource(R.drawable.filter_item_child_bg);
            }
            itemBase.setTextColor(Color.parseColor("#969696"));
        }
    }

    /**
     * 根据当前状态显示对应的圆点指示
     */
    private void applyStateIcon(long id, FilterItemBase holder) {

        // Id 1 never shows a status image, whatever its recorded status.
        if (id == 1L) {
            holder.hideImage();
            return;
        }

        // Until the icon load for this id has reported onApplied, the row shows loading and the
        // status map is not consulted.
        if (!unlockedIds.contains(id)) {
            holder.showLoading();
            return;
        }

        // With no recorded status, or a status other than 1 to 3, the holder keeps its current
        // image state.
        if (effectStates.get(id) != null) {
            switch (effectStates.get(id)) {
                //未下载状态
                case 1:
                    holder.showImage();
                    break;

                //下载中状态
                case 2:
                    holder.clearImage();
                    break;

                case 3: //完成状态
                    holder.hideImage();
                    break;
                default:
            }
        }
    }

    /**
     * Stable ids are switched on, but getItemId returns the position, so each id follows a
     * position rather than an item. selectionState stays null until setFilterContent or
     * selectInFullscreen runs.
     */
    public BaseFilterAdapter(Context context, FilterItemListener listener) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setHasStableIds(true);
        this.listener = listener;
        effectStates = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * 加载美颜资源数据
     */
    public void setFilterContent(String prefix, final long filterType, FilterGroupInfo filterGroupInfo, HashMap<Long, Long> selectedIds,
                                 HashMap<Long, Long> parentIds) {
        Logger.i(TAG, "setFilterContent : " + filterType);
        this.prefix = prefix;
        // Both branches install the caller's maps; only the first call creates the state object
        // that every selection getter dereferences.
        if (selectionState == null) {
            selectionState = new FilterSelectionState();
            selectionState.setIdMaps(selectedIds, parentIds);
        } else {
            selectionState.setIdMaps(selectedIds, parentIds);
        }
        this.filterType = filterType;

        // The group is replaced before the null check, so a group with null children still
        // replaces the stored group. In that case filterEffects keeps its old contents and
        // loadFilterGroup is not called.
        filterGroup = new FilterGroupInfo(filterGroupInfo);
        if (filterGroupInfo.getChildren() == null) {
            Logger.e(TAG, "setFilterContent by groups is null");
            return;
        }

        Logger.i(TAG, "setFilterContent by groups size " + filterGroupInfo.getChildren().size());
        // Children are copied into an array in list order; an empty list yields an empty array.
        FilterEffect[] items = new FilterEffect[filterGroupInfo.getChildren().size()];
        for (int i = 0; i < filterGroupInfo.getChildren().size(); i++) {
            items[i] = filterGroupInfo.getChildren().get(i);
        }
        // Example: children of types [4, 1] set the flag, while an empty list or a first child of
        // any other type clears it.
        firstIsSpecial = items.length > 0 && items[0].getType() == 4;
        // The decorate levels are fetched only when the first child is special, the group id has
        // an entry in the forward map and the update executor is enabled.
        if (firstIsSpecial && selectionState.getForwardIdMap().get(filterGroup.id) != null && FilterUpdateExecutor.isEnabled()) {
            DecorateChangeConfig.getDecorateLevels(selectionState.getForwardIdMap().get(filterGroup.id));
        }
        // filterEffects is swapped in only after the check above, so findEffectById and
        // updateEffect see the new array from this point on.
        filterEffects = items;

        // The hook runs last, once prefix, maps, filterType and filterEffects are all in place.
        loadFilterGroup(filterGroup);
    }

    /**
     * 接收并更新当前显示的状态
     */
    public void updateEffect(FilterEffect effect, boolean isAnimate) {
        if (effect == null) {
            return;
        }

        // For status 3, every effect in filterEffects with the same id takes the new unzip URL;
        // other statuses leave the array unchanged.
        if (effect.getDownloadStatus() == 3) {
            for (FilterEffect filterEffect : filterEffects) {
                if (filterEffect.getEffectId() == effect.getEffectId()) {
                    filterEffect.setUnzipUrl(effect.getUnzipUrl());
                }
            }
        }

        // The status is recorded for any non-null effect, and a later value for the same id
        // overwrites it.
        effectStates.put(effect.getEffectId(), effect.getDownloadStatus());

        // With isAnimate true no rebind is requested here, so rows show the new status only at
        // their next bind.
        if (!isAnimate) {
            notifyDataSetChanged();
        }
    }

    @Override
    public FilterItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // The holder receives the display mode current at creation.
        return new FilterItemHolder(inflater.inflate(R.layout.beauty_filter_item, parent, false), displayMode);
    }

    @Override
    public FilterChildHolder createChildHolder(ViewGroup parent, int viewType) {
        return new FilterChildHolder(inflater.inflate(R.layout.beauty_filter_child_item, parent, false), displayMode);
    }

    /**
     * 绑定滤镜item,加载对应的item图标显示
     */
    @Override
    public void bindItemHolder(FilterItemHolder holder, int position, SelectableItems data) {
        // The cast requires group data to be FilterItemData.
        FilterItemData item = (FilterItemData) data;
        Long id = item.getEffectId();
        String title = item.getDisplayName();

        //更新当前item的位置信息
        holder.setPosition(position);

        if (holder.nameView != null) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(title);
        }

        //检查复用更新item绑定标志位
        if (holder.iconView.getTag(R.id.filter_id_key) == null ||
                ((Long) holder.iconView.getTag(R.id.filter_id_key)).longValue() != id.longValue()) {
            // The icon is cleared only when the recycled holder last showed a different id, so
            // rebinding the same row keeps its loaded image.
            holder.iconView.clear();
        }
        holder.iconView.setTag(R.id.filter_id_key, id);

        //绑定监听器
        holder.setOnClickListener(new DownloadFilterClick(holder, position, FilterConfig.createEffectItem(item.getEffectInfo()), data, this, filterType, listener));

        //加载对应的图标资源
        loadItemIcon(holder, item, id);

        // The forward map is read by filterType here, holding the selected id for that type.
        if (getSelectedIds() != null) {
            // fromMemory lets a filterType 2 row count as selected when its id equals the state's
            // current id, even without a forward-map entry.
            boolean fromMemory = getCurrentSelectedId() == id && filterType == 2L;

            //设置编辑状态
            if (filterOptions != null && filterOptions.isAvailable() && BeautyFilterHelper.isMakeupType(id)) {
                // A makeup-type id under available options takes its state from the holder and
                // skips the selection bookkeeping below.
                holder.setFilterState(id, displayMode == 0);
            } else {
                holder.resetEnabled();
                // Example: with forward map {2: 57}, binding id 57 in a filterType 2 adapter
                // stores 57 as the current id, marks item, icon and layout selected and writes
                // level 1. Any other id gets level 0 and is deselected.
                if ((getSelectedIds().get(filterType) != null && getSelectedIds().get(filterType).longValue() == id) || fromMemory) {
                    if (filterType == 2L) {
                        selectInFullscreen(id);
                    } else {
                        selectInDefault(id);
                    }
                    item.setSelected(true);
                    holder.iconView.setSelected(true);
                    holder.iconView.setIsEditing(firstIsSpecial && editingEnabled);
                    holder.contentLayout.setSelected(true);
                    getEffectStates().put(id, 1);
                } else {
                    item.setSelected(false);
                    getEffectStates().put(id, 0);
                    holder.iconView.setSelected(false);
                    holder.iconView.setIsEditing(false);
                    holder.contentLayout.setSelected(false);
                }
            }

        } else {
            // With no forward map, icon and layout are deselected but the item's own flag is left
            // as it was.
            holder.iconView.setSelected(false);
            holder.contentLayout.setSelected(false);
        }

        //根据状态更新UI
        applyItemStyle(holder, data.getItemCount() > 0 && isGroupExpanded(data));

        if (filterType == 1L) {

            FilterEffect updateEffect = findEffectById(id);
            Integer state = this.effectStates.get(id);

            if (updateEffect != null && state != null) {
                state.intValue();
            }
        } else {

            // For the child list, a bound id with no entry in parentIds reports nothing.
            Long updateId = getParentIds().get(id);
            // A positive parent id whose effect exists, combined with a status of 3 for the bound
            // id, makes every bind report onEffectSelected with parent -1.
            if (updateId != null && updateId > 0) {
                FilterEffect updateEffect = findEffectById(updateId);
                Integer state = this.effectStates.get(id);

                if (updateEffect != null && state != null && state == 3) {
                    listener.onEffectSelected(position, filterType, updateEffect, -1L);
                }
            }
        }

        // Featured items skip the status dot; their icons come from bundled resources.
        if (!item.isFeatured()) {
            applyStateIcon(id, holder);
        }
    }

    /**
     * 绑定二级滤镜子item
     */
    @Override
    public void bindChildHolder(FilterChildHolder holder, int position, SelectableItems parent, int childPosition) {
        // Child data is rebuilt on every bind from the parent's FilterEffect at childPosition, so
        // the parent's list must hold FilterEffect instances.
        final ChildFilterItemData item = FilterConfig.createEffectItem((FilterEffect) parent.getItems().get(childPosition));
        FilterItemData parentItem = (FilterItemData) parent;
        Long id = item.getEffectId();
        String title = item.getDisplayName();

        if (holder.nameView != null) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(title);
        }

        // Only the last child shows the end dot, except under parent id 204.
        if (childPosition == parent.getItemCount() - 1 && parentItem.getEffectId().longValue() != 204L) {
            holder.setEndDot(displayMode == 0, View.VISIBLE);
        } else {
            holder.setEndDot(displayMode == 0, View.GONE);
        }

        // Child rows use ApplyFilterClick, while parent rows use DownloadFilterClick.
        holder.contentLayout.setOnClickListener(new ApplyFilterClick(holder, position, item, parent, this, filterType,
                listener));

        if (holder.iconView.getTag(R.id.filter_id_key) == null ||
                ((Long) holder.iconView.getTag(R.id.filter_id_key)).longValue() != id.longValue()) {
            holder.iconView.clear();
        }

        holder.iconView.setTag(R.id.filter_id_key, id);
        loadChildIcon(holder, item, id);

        if (getParentIds() != null) {
            // Here the reverse map is read by the parent's id. Example: {201: 3001} marks child
            // 3001 of parent 201 as selected.
            if (getParentIds().get(parentItem.getEffectId()) != null && getParentIds().get(parentItem.getEffectId()).longValue() == id.longValue()) {
                if (getLevels() != null) {
                    Integer state = getLevels().get(item.getEffectId());
                    // A selected child whose download status is 3 is reported with its parent id
                    // on every bind, including rebinds after notifyDataSetChanged.
                    if (state != null && state == 3) {
                        listener.onEffectSelected(position, filterType, item.getEffectInfo(), parentItem.getEffectId());
                    }
                }
                holder.iconView.setSelected(true);
                holder.iconView.setIsEditing(firstIsSpecial && editingEnabled);
                holder.contentLayout.setSelected(true);
            } else {
                holder.iconView.setSelected(false);
                holder.iconView.setIsEditing(false);
                holder.contentLayout.setSelected(false);
            }
        } else {
            holder.iconView.setSelected(false);
            holder.contentLayout.setSelected(false);
        }

        // This reads the holder's own selected state, not the icon flag set just above.
        boolean needUnSelected = displayMode == 0 && !holder.isSelected();
        // A border is drawn only for an unselected holder in full-screen mode of a filterType 1
        // adapter.
        if (filterType == 1L && needUnSelected) {
            holder.iconView.setBorderStyle(true, "#BBAFA9");
        } else {
            holder.iconView.setBorderStyle(false, "#BBAFA9");
        }

        // Child rows never use the arrow style.
        applyItemStyle(holder, false);

        if (!item.isFeatured()) {
            applyStateIcon(id, holder);
        }

        // onItemSelected fires for every child bind, not only on a click.
        listener.onItemSelected(position, id, parent);
    }

    /**
     * Consulted only by bindItemHolder's makeup check; while null, every row follows the normal
     * selection path.
     */
    private FilterOptions filterOptions;

    /**
     * 根据类型和是否展开的状态加载对应的图片显示
     */
    private void loadItemIcon(final FilterItemHolder holder, FilterItemData item, Long id) {
        // For non-featured items the normal image is prefix plus icon URL; in full screen the
        // selected image uses the thumb URL. A null prefix is joined as the text "null".
        boolean fullScreen = displayMode == 0;
        if (!item.isFeatured()) {
            String normalIconPath = prefix + item.getIconUrl();
            String selectedIconPath = prefix + ((fullScreen) ? item.getThumbUrl() : item.getIconUrl());
            // The callback adds the id to unlockedIds once the image applies, which lets
            // applyStateIcon show real statuses.
            ImageLoadTask imageLoadTask = new ImageLoadTask(mContext, holder.iconView, id,
                    normalIconPath, selectedIconPath, new ImageLoadCallback(id, holder));
            imageLoadTask.start();
            holder.setStartDot(fullScreen, View.GONE);
        } else {
            boolean isFullscreen = displayMode == 0;
            // Featured items use bundled default icons. An expanded group with children swaps the
            // selected image for an arrow and shows the start dot, except for id 201.
            if (isGroupExpanded(item) && item.getItemCount() > 0) {
                holder.iconView.setResources(BeautyFilterHelper.getDefaultIcon(id, isFullscreen), isFullscreen ? R.drawable.ic_makeups_arrow_w_s : R.drawable.ic_makeups_arrow_s);
                holder.hideImage();

                if (id.longValue() != 201L) {
                    holder.setStartDot(fullScreen, View.VISIBLE);
                } else {
                    holder.setStartDot(fullScreen, View.GONE);
                }
            } else {
                holder.setStartDot(fullScreen, View.GONE);
                holder.iconView.setResources(BeautyFilterHelper.getDefaultIcon(id, isFullscreen), BeautyFilterHelper.getDefaultIcon(id, isFullscreen));
                holder.hideImage();
            }
        }
    }

    /**
     * 加载对应的普通和选中样式图标
     */
    private void loadChildIcon(final FilterChildHolder holder, ChildFilterItemData item, final Long id) {
        // Same icon rule as loadItemIcon, but child rows have no arrow or start-dot handling.
        if (!item.isFeatured()) {
            String normalIconPath = prefix + item.getIconUrl();
            String selectedIconPath = prefix + ((displayMode == 0) ? item.getThumbUrl() : item.getIconUrl());
            ImageLoadTask imageLoadTask = new ImageLoadTask(mContext, holder.iconView, id,
                    normalIconPath, selectedIconPath, new ImageLoadCallback(id, holder));
            imageLoadTask.start();
        } else {
            boolean isFullscreen = displayMode == 0;
            holder.iconView.setResources(BeautyFilterHelper.getDefaultIcon(id, isFullscreen), BeautyFilterHelper.getDefaultIcon(id, isFullscreen));
            holder.hideImage();
        }
    }

    /**
     * 获取二级滤镜子item当前状态
     */
    public HashMap<Long, Integer> getEffectStates() {
        // Returns the selection state's level map, which bindItemHolder fills with 1 for selected
        // ids and 0 for others; this is not effectStates.
        return selectionState.getLevelMap();
    }

    /**
     * 获取二级滤镜子item的父选中状态
     */
    public HashMap<Long, Long> getSelectedIds() {
        // The forward map is keyed by filterType in bindItemHolder and by group id in
        // setFilterContent.
        return selectionState.getForwardIdMap();
    }

    /**
     * 获取所有滤镜子item对应的父选中状态
     */
    public HashMap<Long, Long> getParentIds() {
        // The reverse map is read by child id in bindItemHolder and loadFilterGroup, and by parent
        // id in bindChildHolder.
        return selectionState.getReverseIdMap();
    }

    public HashMap<Long, Integer> getLevels() {
        return effectStates;
    }

    public FilterEffect[] getEffects() {
        return filterEffects;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Routed through onItemClick with no data and position -1. In an adapter whose filterType is
     * not 1, isGroupExpanded(null) is false, so nothing happens.
     */
    public void select(long id) {
        onItemClick(id, null, -1);
    }

    /**
     * This is the only setter that creates the state when it is missing; selectInDefault and the
     * id getters assume it already exists.
     */
    public void selectInFullscreen(long id) {
        if (selectionState == null) {
            selectionState = new FilterSelectionState();
        }
        selectionState.setCurrentId(id);
    }

    public long getCurrentSelectedId() {
        return selectionState.getCurrentId();
    }

    public void selectInDefault(long id) {
        selectionState.setPreviousId(id);
    }

    public long getLastSelectedId() {
        return selectionState.getPreviousId();
    }

    /*
    * 通知当前占位符位置
    * */
    public void handleItemPosition(int position) {
        // The position is reported only while isExpanded() is false.
        boolean flag = isExpanded();
        if (!flag) {
            listener.onPositionChanged(position);
        }

    }

    public void onItemClick(long id, SelectableItems data, int position) {
        int i;
        // Adapters other than type 1 react only to an expanded group: selection is turned off
        // first, then onItemSelected reports the click.
        if (filterType != 1L) {
            if (isGroupExpanded(data)) {
                listener.setSelectionEnabled(false);

                listener.onItemSelected(position, id, data);
            }
            return;
        }
        // Id 90001 is stored directly as the type-1 selection, and only the clicked group is
        // refreshed.
        if (id == 90001L) {
            getSelectedIds().put(filterType, id);
            notifyGroupChanged(position);
        } else {
            // Otherwise the first effect with this id becomes the type-1 selection and all rows
            // rebind. When expanded, the listener gets the position minus getHeaderCount() with
            // parent -1; otherwise it gets the raw position with -2. Example: a header count of 2
            // turns position 5 into 3. An unknown id changes nothing.
            for (i = 0; i < getEffects().length; i++) {
                if (getEffects()[i].getEffectId() == id) {
                    getSelectedIds().put(1L, id);
                    notifyDataSetChanged();
                    boolean needFilter = isExpanded();
                    if (needFilter) {
                        listener.onEffectSelected(position - getHeaderCount(), 1L, getEffects()[i], -1L);
                    } else {
                        listener.onEffectSelected(position, 1L, getEffects()[i], -2L);
                    }
                    return;
                }
            }
            return;
        }
    }

    public void setFilterOptions(FilterOptions filterOptions) {
        this.filterOptions = filterOptions;
    }

    /**
     * Ids whose icon load has applied; applyStateIcon shows loading for any id not in this set.
     */
    private HashSet<Long> unlockedIds = new HashSet<>();

    public HashSet<Long> getUnlockedIds() {
        return unlockedIds;
    }

    // groups unfolded by a click; a group stays selected while it is folded again
    private HashSet<SelectableItems> expandedGroups = new HashSet<>();

    @Override
    public boolean isGroupExpanded(SelectableItems group) {
        // A null group, a group not in the set, or a group without children counts as collapsed.
        return group != null && expandedGroups.contains(group) && group.getItemCount() > 0;
    }

    public void toggleGroup(SelectableItems group) {
        // remove returns false when the group is absent, so one call adds it and the next removes
        // it. Lookup depends on the equals and hashCode of SelectableItems.
        if (!expandedGroups.remove(group)) {
            expandedGroups.add(group);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Clears only expansion; the selection maps and statuses stay as they are.
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    /**
     * 根据id查找当前的effect
     */
    public FilterEffect findEffectById(long id) {
        // Linear scan that returns the first effect with a matching id, or null when there is
        // none.
        if (filterEffects == null) {
            return null;
        }
        for (FilterEffect effect : filterEffects) {
            if (id == effect.effectId) {
                return effect;
            }
        }
        return null;
    }

    /*
      * 获取选中事件后的偏移值,当列表在展开状态时,需要添加相应的值
      *
      * */
    public int getHeaderCount() {
        // The base offset is 0; FilterAdapter overrides it with its count of type 4 effects.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called at the end of setFilterContent, once the effects and maps are set.
     */
    public abstract void loadFilterGroup(FilterGroupInfo filterGroup);

    /**
     * Bound to one id and holder at load time; it updates unlockedIds and the holder's status dot.
     */
    class ImageLoadCallback implements ImageLoadTask.ImageLoadListener {

        long id;
        FilterItemBase holder;

        ImageLoadCallback(long id, FilterItemBase holder) {
            this.id = id;
            this.holder = holder;
        }

        @Override
        public void onApplied() {
            // Marking the id unlocked before applyStateIcon lets that call show the recorded
            // status instead of loading.
            unlockedIds.add(id);
            applyStateIcon(id, holder);
        }

        @Override
        public void onLoadFailed() {
            // A holder rebound to another row since the load began keeps that row's icons.
            if (!Long.valueOf(id).equals(holder.getTag(R.id.filter_id_key))) {
                return;
            }
            // The status dot is refreshed first, then the image is cleared.
            applyStateIcon(id, holder);
            holder.clearImage();
        }

        @Override
        public void onLoadStart() {

        }
    }

    /**
     * Callbacks through which both adapters report selections, status changes and positions to the
     * screen.
     */
    public interface FilterItemListener {

        void setSelectionEnabled(boolean enable);

        void onEffectSelected(int position, long filterType, FilterEffect effect, long parentId);

        void onEffectUpdated(long filterType, FilterEffect effect);

        void onItemSelected(int position, long id, SelectableItems parent);

        void onEffectRemoved(FilterEffect effect);

        void onPositionCleared(int position);

        void onPositionChanged(int position);
    }
}
