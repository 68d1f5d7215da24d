/*
 * Top-level adapter whose load first reports the last selected effect to the listener. It then
 * reads each effect from storage on an IO thread to count type 4 effects and seed missing download
 * statuses, and finally rebinds on the main thread. That count becomes the header offset that
 * onItemClick subtracts when the list is expanded.
 */
package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public class FilterAdapter extends com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter {

    /**
     * Counts type 4 effects found by the latest load; each load replaces the previous count.
     */
    private int effectCount = 0;
    /**
     * When true, each load first queries AppCore for the new-user flag.
     */
    private boolean refreshOnLoad = true;

    public FilterAdapter(Context context, FilterItemListener listener) {
        super(context, listener);
    }

    public void setRefreshOnLoad(boolean refreshOnLoad) {
        this.refreshOnLoad = refreshOnLoad;
    }

    @Override
    public void loadFilterGroup(FilterGroupInfo filterGroup) {

        if (refreshOnLoad) {
            AppCore.getInstance().isNewUser();
        }

        // The listener always gets null first, then, if there is a last selected id, the effect
        // resolved for it.
        listener.onEffectUpdated(filterType, null);
        // This is the selection state's previous id, which bindItemHolder sets through
        // selectInDefault; 0 or less skips the lookup.
        final long lastId = getLastSelectedId();
        if (lastId > 0) {
            FilterEffect effect = findEffectById(lastId);
            if (effect != null) {
                listener.onEffectUpdated(filterType, effect);
            } else {
                // Fallback order: this adapter's array, then the helper lookup, then the parent
                // found through the reverse map. The listener can still receive null.
                effect = BeautyFilterHelper.findFilterById(mContext, lastId);
                if (effect == null && getParentIds().containsKey(lastId)) {
                    effect = findEffectById(getParentIds().get(lastId));
                }
                listener.onEffectUpdated(filterType, effect);
            }
        }

        // The map step runs on an IO thread over the array that filterEffects referenced when load
        // began.
        Observable.just(filterEffects).map(new Function<FilterEffect[], Boolean>() {
            @Override
            public Boolean apply(FilterEffect[] effects) throws Exception {
                boolean result = false;
                int count = 0;
                for (FilterEffect effect : effects) {
                    // The storage copy replaces the loop variable; ids missing from storage are
                    // skipped.
                    effect = AppCore.getInstance().getFilterStorageV2().getEffectById(effect.getEffectId());
                    if (effect != null) {
                        if (effect.getType() == 4) {
                            count++;
                        }

                        // Statuses already recorded, for example by updateEffect, take precedence
                        // over the stored ones.
                        if(!effectStates.containsKey(effect.getEffectId())) {
                            effectStates.put(effect.getEffectId(), effect.getDownloadStatus());
                        }
                    }
                }

                // Each load replaces the count. Example: three type 4 effects out of five give a
                // header count of 3.
                effectCount = count;
                if (effects.length > 0) {
                    result = true;
                }
                return result;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<Boolean>() {
            private Disposable disposable;

            @Override
            public void onError(Throwable e) {
                // The subscription is disposed on termination, whether it ends in an error or
                // completes.
                disposeSubscription(disposable);
            }

            @Override
            public void onComplete() {
                disposeSubscription(disposable);
            }

            @Override
            public void onSubscribe(Disposable subscription) {
                disposable = subscription;
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // The boolean is ignored; any successful load rebinds all rows.
                refreshList(aBoolean);
            }

            private void refreshList(Boolean aBoolean) {
                notifyDataSetChanged();
            }
        });
    }

    private void disposeSubscription(Disposable subscription) {
        // Skips a null or already-disposed subscription, so calling this twice is harmless.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public int getHeaderCount() {
        // Gives onItemClick the type 4 count from the latest load, which is 0 before any load
        // finishes.
        return effectCount;
    }
}
