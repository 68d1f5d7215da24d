/*
 * Specialises FilterListAdapter for the looks panel by supplying the pure filter item layout and
 * turning on selection. With selection on, the parent's bind highlights the row whose id matches
 * the stored choice. Positions, clicks and the header offset all come unchanged from
 * FilterListAdapter.
 */
package com.draletro.beauty.basic.filter.looks;

import android.content.Context;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.basic.filter.FilterItem;
import com.draletro.beauty.basic.filter.FilterPanelFragment;
import com.draletro.beauty.basic.filter.list.FilterListAdapter;

import java.util.List;

public class LooksFilterAdapter extends FilterListAdapter {

    public LooksFilterAdapter(Context context, FilterPanelFragment.ItemSelectListener callback, List<FilterItem> filterList) {
        super(context, callback, filterList);
    }

    @Override
    public void selectPosition(int i) {
        super.selectPosition(i);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.pure_filter_item;
    }

    @Override
    public boolean isItemSelectable() {
        return true;
    }
}
