package com.draletro.beauty.basic.filter.beautyfilter.adapter;

import android.content.Context;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.basic.filter.beautyfilter.FilterHelper;

import d.a.ae;
import d.a.c.c_2;
import d.a.f.h;
import d.a.y;

/**
 * Main-list adapter that reads download states from the app effect manager on a background thread.
 */
public class FilterAdapter extends com.draletro.beauty.basic.filter.beautyfilter.adapter.BaseFilterAdapter {

    private c_2 disposable;
    /**
     * Counts type 4 effects found by each load; it is never reset, so repeated loads keep adding
     * to the header offset.
     */
    private int effectCount = 0;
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

        // The null update goes first, so listeners clear the old effect before any restored one
        // arrives.
        listener.onEffectUpdated(filterType, null);
        final long lastId = getLastSelectedId();
        if (lastId > 0) {
            FilterEffect effect = findEffectById(lastId);
            if (effect != null) {
                listener.onEffectUpdated(filterType, effect);
            } else {
                effect = FilterHelper.loadDefaultEffect(mContext, lastId);
                // If the last id is neither local nor a default, it is treated as a child and its
                // parent effect is used.
                if (effect == null && getParentIds().containsKey(lastId)) {
                    effect = findEffectById(getParentIds().get(lastId));
                }
                listener.onEffectUpdated(filterType, effect);
            }
        }

        y.di(filterEffects).ae(new h<FilterEffect[], Boolean>() {
            @Override
            public Boolean apply(FilterEffect[] effects) throws Exception {
                boolean result = false;
                for (FilterEffect effect : effects) {
                    effect = AppCore.getInstance().getEffectManager().findEffectById(effect.getId());
                    if (effect != null) {
                        if (effect.getType() == 4) {
                            effectCount++;
                        }

                        // States already known, for example from updateEffect, are not overwritten
                        // by stored ones.
                        if(!effectStates.containsKey(effect.getId())) {
                            effectStates.put(effect.getId(), effect.getState());
                        }
                    }
                }

                if (effects.length > 0) {
                    result = true;
                }
                return result;
            }
        }).n(d.a.a.b.a_2.aED()).p(d.a.m.a_2.aJg()).d(new ae<Boolean>() {
            @Override
            public void h(Throwable e) {
                disposeSubscription(disposable);
            }

            @Override
            public void Mj() {
                disposeSubscription(disposable);
            }

            @Override
            public void c(c_2 subscription) {
                disposable = subscription;
            }

            @Override
            public void ch(Boolean aBoolean) {
                refreshList(aBoolean);
            }

            private void refreshList(Boolean aBoolean) {
                notifyDataSetChanged();
            }
        });
    }

    private void disposeSubscription(c_2 subscription) {
        // Disposing twice is avoided by checking first.
        if (subscription != null && !subscription.aCQ()) {
            subscription.aEu();
        }
    }

    @Override
    public int getHeaderCount() {
        return effectCount;
    }
}
