/*
 * Steps forward and backward through the effects of one group, wrapping at both ends, and reports
 * each step to a listener. The constructor copies the group's children into an array and a
 * parallel id list, so a list position is also an array index. The current position is kept
 * locally or, when rememberSelection is on, re-read from selectedId on every query. Only
 * setSelectedId moves it, since a step merely notifies the listener. setOnSelectListener must be
 * called before any step, because selectItemAt calls the listener without a null check.
 */
package com.draletro.beauty.effect;

import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.update.FilterUpdateExecutor;

import java.util.ArrayList;
import java.util.List;

public class FilterCycler {
    /**
     * When true, getCurrentIndex and getCurrentId rebuild the current position from selectedId on
     * each call.
     */
    private boolean rememberSelection;
    private List<Long> filterIds;
    private FilterEffect[] items;
    private long selectedId;
    private long currentId;
    private int currentIndex = 0;
    private FilterGroupInfo source;

    private FilterSelectListener selectListener;

    /**
     * 供外部传入数据的构造函数
     * @param source 数据提供者
     * @param rememberSelection true 保存状态
     */
    public FilterCycler(FilterGroupInfo source, boolean rememberSelection) {
        this.rememberSelection = rememberSelection;
        this.source = source;
        init();
    }

    /**
     * 由开关决定是否保存状态的构造函数
     * @param source 数据提供者
     */
    public FilterCycler(FilterGroupInfo source) {
        this.source = source;
        this.rememberSelection = FilterUpdateExecutor.isEnabled();
        init();
    }

    private void init() {
        if(source != null) {
            items = source.children.toArray(new FilterEffect[source.children.size()]);
            buildIdList();
        } else {
            items = null;
        }
        // At construction selectedId is still 0, so currentIndex is indexOfId(0), which is -1
        // unless some effect has id 0, until setSelectedId is called.
        if(rememberSelection) {
            currentId = selectedId;
            currentIndex = indexOfId(currentId);
        }
    }

    /**
     * 设置选中Id
     * @param selectedId filterId
     */
    public void setSelectedId(long selectedId) {
        if(rememberSelection) {
            this.selectedId = selectedId;
        }
        this.currentId = selectedId;
        this.currentIndex = indexOfId(this.currentId);
    }

    /**
     * 获取Id列表
     */
    private void buildIdList() {
        // An empty group leaves filterIds null rather than empty, so getCount reports 0 and
        // indexOfId returns -1.
        if(items != null && items.length > 0) {
            filterIds = new ArrayList<>();
            for(int i = 0; i < items.length; i++) {
                filterIds.add(items[i].getEffectId());
            }
        } else {
            filterIds = null;
        }
    }

    /**
     * 获取上一个Id
     */
    public long getPreviousId(){
        // Going through getCurrentIndex picks up a remembered selectedId. An unmatched id (-1) is
        // clamped to 0 and so wraps to the last item: with 5 items, -1 and 0 both give index 4.
        // The returned id comes from selectItemAt, which notifies the listener but leaves
        // currentId unchanged.
        int oldSelect = getCurrentIndex();
        if(oldSelect < 0){
            oldSelect = 0;
        }
        if(filterIds != null && filterIds.size() > 0){
            int newSelect;
            if(oldSelect <= 0){
                newSelect = filterIds.size() - 1;
            } else {
                newSelect = oldSelect - 1;
            }
            return selectItemAt(newSelect);
        }
        return 0;
    }

    /**
     * 获取下一个Id
     */
    public long getNextId(){
        int oldSelect = getCurrentIndex();
        if(oldSelect < 0){
            oldSelect = 0;
        }
        if(filterIds != null && filterIds.size() > 0){
            // Modulo wraps the last position back to 0: with 5 items, index 4 gives 0, while an
            // unmatched id (-1 clamped to 0) gives 1, not 0.
            return selectItemAt((oldSelect + 1) % filterIds.size());
        }
        return 0;
    }

    /**
     * Same wrap rule as getPreviousId, but it starts from a caller-given list position and
     * discards the selected id.
     */
    void selectPreviousFrom(int fromIndex){

        // fromIndex is used as a list position.
        int oldSelect = fromIndex;
        if(oldSelect < 0){
            oldSelect = 0;
        }
        if(filterIds != null && filterIds.size() > 0){
            int newSelect;
            if(oldSelect <= 0){
                newSelect = filterIds.size() - 1;
            } else {
                newSelect = oldSelect - 1;
            }
            selectItemAt(newSelect);
        }
    }

    void selectNextFrom(int fromIndex){
        int oldSelect = fromIndex;
        if(oldSelect < 0){
            oldSelect = 0;
        }
        if(filterIds != null && filterIds.size() > 0){
            selectItemAt((oldSelect + 1) % filterIds.size());
        }
    }

    /**
     * 获取当前下标
     * @return 下标
     */
    public int getCurrentIndex() {
        if(rememberSelection) {
            this.currentId = selectedId;
            this.currentIndex = indexOfId(this.currentId);
        }
        return currentIndex;
    }

    /**
     * 获取当前Id
     * @return Id
     */
    public long getCurrentId() {
        if(rememberSelection) {
            this.currentId = selectedId;
        }
        return this.currentId;
    }

    /**
     * 获取Id对应的下标
     * @param id 滤镜Id
     * @return 该Id对应的下标
     */
    public int indexOfId(long id){
        if(filterIds != null && filterIds.size() > 0){
            return filterIds.indexOf(id);
        }
        return -1;
    }

    /**
     * 获取列表大小
     */
    public int getCount(){
        if(filterIds != null){
            return filterIds.size();
        }
        return 0;
    }

    /**
     * Reads the currentId field as it stands, without the selectedId refresh that getCurrentId
     * does, so with rememberSelection on it reflects the last setSelectedId, getCurrentId or
     * getCurrentIndex call; id 0 counts as no selection.
     */
    public FilterEffect getCurrentItem(){
        // This checks and matches on currentId.
        if(currentId == 0 || items == null){
            return null;
        }
        for(FilterEffect item : items){
            if(item.effectId.longValue() == currentId)
            {
                return  item;
            }
        }
        return null;
    }

    /**
     * 通知主界面选中的滤镜信息 并返回该下标滤镜Id
     * @param index 选中的下标
     */
    public long selectItemAt(int index) {
        if(source == null || items == null){
            return 0;
        }
        // index is not range-checked and must lie in 0..items.length-1, which the step methods
        // ensure by wrapping; the listener always receives listen = true.
        FilterEffect item = items[index];
        if(item != null){
            selectListener.onItemSelected(index, source.id, item, true);
            return item.getEffectId();
        }
        return 0;
    }

    /**
     * 监听选择接口
     * @param listener 监听选择接口
     */
    public void setOnSelectListener(FilterSelectListener listener){
        selectListener = listener;
    }

    /**
     * 滤镜选择接口
     */
    public interface FilterSelectListener {
        void onItemSelected(int index, long groupId, FilterEffect item, boolean listen);
    }
}
