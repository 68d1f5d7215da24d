/*
 * Shared click flow for items in the filter popup list; subclasses supply applyFilter and
 * applyDefault. A click hides the setting content and calls applyFilter. A true result either
 * selects a featured item and stops, or moves the list to the item's position. The item's entry in
 * the adapter's level map then picks the action: level 2 sets it to 1 and starts a load, level 3
 * applies the item, and when offline any other level shows an error toast. The adapter's level,
 * selected, parent and unlocked-id collections are the state shared with the adapter.
 */
package com.draletro.beauty.basic.filter.beautyfilter.click;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.permission.NetworkMonitor;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.FilterUseEvent;
import com.lemon.faceu.common.event.HideSettingContentEvent;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.SelectableItems;
import com.lemon.faceu.sdk.event.EventBus;
import com.draletro.beauty.basic.filter.beautyfilter.FilterItemBase;
import com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.ChildFilterItemData;
import com.draletro.beauty.effect.FilterDownloadProc;
import com.draletro.beauty.update.FilterUpdateExecutor;

import org.jetbrains.anko.ToastsKt;

/***
 * 滤镜弹窗列表页面item的点击抽象类
 */

abstract class BaseFilterClick implements View.OnClickListener {

    int position;
    FilterItemBase filterView;
    ChildFilterItemData filterInfo;
    /**
     * Copied from filterInfo once, in the constructor; the level lookups and the load below use
     * this value.
     */
    long effectId;
    SelectableItems filterItem;
    BaseFilterAdapter filterAdapter;
    long filterType;
    BaseFilterAdapter.FilterItemListener listener;
    /**
     * Bound to the main looper, so load callbacks post their adapter updates to the UI thread
     * whichever thread calls them.
     */
    Handler handler;


    BaseFilterClick(FilterItemBase filterView, int position,
                    ChildFilterItemData filterInfo, SelectableItems filterItem,
                    BaseFilterAdapter filterAdapter, long filterType,
                    BaseFilterAdapter.FilterItemListener listener) {
        this.position = position;
        this.filterView = filterView;
        this.filterInfo = filterInfo;
        this.effectId = filterInfo.getEffectId();
        this.filterItem = filterItem;
        this.filterAdapter = filterAdapter;
        this.filterType = filterType;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View view) {
        // Posted on every click before any check, including clicks that return early below.
        EventBus.getInstance().post(new HideSettingContentEvent());
        // For a featured item, a true result ends the click here after the item is selected. A
        // non-featured item is repositioned and then goes on to the level check.
        if (applyFilter(filterItem)) {
            if (filterInfo.isFeatured()) {
                if (listener != null) {
                    listener.onEffectRemoved(filterInfo.getEffectInfo());
                }
                selectItem(filterInfo.getEffectId());
                return;
            } else {
                filterAdapter.handleItemPosition(position);
            }
        }

        // Items without a level entry stop here; this check also keeps the unboxing on the next
        // line from failing on null.
        if (filterAdapter.getLevels().get(filterInfo.getEffectId()) == null) {
            return;
        }
        int effectLevel = filterAdapter.getLevels().get(effectId);
        // When offline, only level 3 continues. Any other level shows the network error toast and
        // returns, so nothing below runs.
        if (!NetworkMonitor.INSTANCE.isConnected()) {
            if (effectLevel == 3) {
                //do nothing
            } else {
                Context context = AppCore.getInstance().getContext();
                ToastsKt.toast(context, context.getResources().getString(R.string.str_net_error_tips));
                return;
            }
        }
        // Levels other than 2 and 3 do nothing.
        switch (effectLevel) {
            default:
                //do nothing.
                break;
            case 2:
                // The level is set to 1 before the load starts, and the row is redrawn. The load
                // callback later replaces the level with the stored download status. If storage
                // has no such effect, no load starts and the level stays 1.
                filterAdapter.getLevels().put(effectId, 1);
                FilterEffect effectInfo = AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
                if (effectInfo != null) {
                    reportFilterUse(filterAdapter.getPrefix(), effectInfo);
                }
                filterAdapter.notifyItemChanged(position);
                break;
            case 3:
                // An id missing from the unlocked set only adds the error toast; the item is still
                // applied below.
                if (!filterAdapter.getUnlockedIds().contains(effectId)) {
                    Context context = AppCore.getInstance().getContext();
                    ToastsKt.toast(context, context.getResources().getString(R.string.str_net_error_tips));
                }
                filterView.hideImage();
                if (listener != null) {
                    if (filterInfo.getEffectInfo() != null) {
                        // With the update executor enabled, this effect id becomes the selected id
                        // for its type before applyDefault runs.
                        if (FilterUpdateExecutor.isEnabled()) {
                            if (filterAdapter.getSelectedIds().containsKey(filterType)) {
                                long selectedId = filterAdapter.getSelectedIds().get(filterType);
                                int result = 0;
                                if (selectedId < effectId) {
                                    result = -1;
                                } else if (selectedId == effectId) {
                                    result = 0;
                                } else {
                                    result = 1;
                                }
                            }
                            filterAdapter.getSelectedIds().put(filterType, effectId);
                        }
                        // applyDefault runs only when the item has effect info. postFilterSelected
                        // and onEffectRemoved run whenever a listener is set.
                        applyDefault();
                    }
                    postFilterSelected(effectId, filterInfo.getName());
                    listener.onEffectRemoved(filterInfo.getEffectInfo());
                }
                break;
        }
    }

    abstract boolean applyFilter(SelectableItems filterItem);

    abstract void applyDefault();

    void reportFilterUse(String prefix, FilterEffect effectInfo) {
        // Each call builds a new load process whose callback is bound to this effect's id.
        FilterDownloadProc filterDownloadProc = new FilterDownloadProc(new EffectLoadCallback(effectInfo.getEffectId()));
        filterDownloadProc.start(prefix, effectInfo, effectInfo.getType());
    }

    void selectItem(long effectId) {
        filterAdapter.onItemClick(effectId, filterItem, position);
    }

    void postFilterSelected(long effectId, String filterName) {
        FilterUseEvent filterUseEvent = new FilterUseEvent();
        // The event carries the id as an int, so only the low 32 bits of the long are kept.
        filterUseEvent.filterId = (int) effectId;
        filterUseEvent.filterName = filterName;
        EventBus.getInstance().post(filterUseEvent);
    }

    /**
     * On both success and failure, the callback rereads the effect from storage on the main thread
     * and stores its download status as the new level. Either way, the level 1 set on click is
     * replaced once the effect is found.
     */
    class EffectLoadCallback implements FilterDownloadProc.DownloadStateListener {

        long effectId;

        EffectLoadCallback(long effectId) {
            this.effectId = effectId;
        }

        @Override
        public void onStateSuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FilterEffect effectInfo = AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
                    if (effectInfo != null) {
                        filterAdapter.getLevels().put(effectId, effectInfo.getDownloadStatus());
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onStateFailure() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FilterEffect effectInfo = AppCore.getInstance().getFilterStorageV2().getEffectById(effectId);
                    if (effectInfo != null) {
                        filterAdapter.getLevels().put(effectId, effectInfo.getDownloadStatus());
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
