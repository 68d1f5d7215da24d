/*
 * Data binding mapper whose lookup tables hold no layouts of their own. It hands the base adapters
 * mapper to the framework as a dependency. Both getDataBinder overloads return null, getLayoutId
 * returns 0 for every tag, and only BR id 0 has a name.
 */
package com.draletro.beauty;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty, so get(i) returns the default 0 for every id, and neither tag check below can throw.
     */
    private static final SparseIntArray TAG_REQUIRED_LAYOUTS = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> list = new ArrayList<>(1);
        // Returned as a dependency so the framework also consults the base adapters mapper for ids
        // this mapper does not resolve.
        list.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int i) {
        if (TAG_REQUIRED_LAYOUTS.get(i) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int i) {
        // A null or empty array returns null before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        if (TAG_REQUIRED_LAYOUTS.get(i) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // LAYOUT_IDS is empty, so any non-null tag also ends at 0.
        Integer num = LayoutIdLookup.LAYOUT_IDS.get(tag);
        if (num != null) {
            return num.intValue();
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int i) {
        // Only id 0 is mapped; SparseArray.get returns null for any other id.
        return BrNameLookup.BR_NAMES.get(i);
    }

    /**
     * The nested holder class is initialised, and its map built, only when it is first touched.
     */
    private static class LayoutIdLookup {
        static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>(0);
    }

    private static class BrNameLookup {
        static final SparseArray<String> BR_NAMES = new SparseArray<>(2);

        static {
            // Id 0 is the data binding "_all" entry, which stands for every bindable property at
            // once.
            BR_NAMES.put(0, "_all");
        }
    }
}
