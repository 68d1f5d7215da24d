/*
 * Filter group that keeps its direct children in filters and a flattened list of leaf filters in
 * flatFilters, which is rebuilt on every addFilter by recursively expanding nested
 * GPUImageFilterGroup children. Init, destroy, and frame start and end calls go to the flattened
 * leaves, so a nested GPUImageFilterGroup's own hooks are not reached through this path.
 * releaseNoGLESRes also visits the direct children when FilterCompat.saveParamsOnRelease is set.
 */
package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import com.lemon.faceu.openglfilter.common.FilterCompat;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilterGroupBase {
    protected List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Nested GPUImageFilterGroup instances are replaced by their own flattened lists, while other
     * filters, including other group types, appear as they are.
     */
    protected List<GPUImageFilter> flatFilters = new ArrayList<>();

    public GPUImageFilterGroup() {

    }

    @Override
    public List<GPUImageFilter> getFlatFilters() {
        return flatFilters;
    }

    @Override
    public void addFilter(GPUImageFilter filter) {
        // Null filters are ignored, and no flattening runs for them.
        if (filter == null) {
            return;
        }

        filters.add(filter);
        // Depth-first in insertion order. Example: filters [A, G(B, C), D] flatten to [A, B, C,
        // D].
        flattenFilters();
    }

    @Override
    public void appendFilter(GPUImageFilter filter) {
        addFilter(filter);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Leaves are initialized after the group's own init.
        for (int i = 0; i < flatFilters.size(); ++i) {
            GPUImageFilter filter = flatFilters.get(i);
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Leaves are destroyed before the group itself.
        for (GPUImageFilter filter : flatFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void releaseNoGLESRes() {

        for (GPUImageFilter filter : flatFilters) {
            filter.releaseNoGLESRes();
        }

        if (FilterCompat.saveParamsOnRelease) {
            // With the flag set, direct children get their own call, so nested groups are released
            // as well as their leaves.
            for (GPUImageFilter filter : filters) {
                filter.releaseNoGLESRes();
            }
        }

        super.releaseNoGLESRes();
    }

    @Override
    public void onFrameStart() {
        super.onFrameStart();
        for (GPUImageFilter filter : flatFilters) {
            filter.onFrameStart();
        }
    }

    @Override
    public void onFrameEnd() {
        super.onFrameEnd();
        for (GPUImageFilter filter : flatFilters) {
            filter.onFrameEnd();
        }
    }

    public List<GPUImageFilter> getFlatFilterList() {
        return flatFilters;
    }

    public void flattenFilters() {
        if (filters == null) {
            return;
        }

        // Clearing the same list instance, rather than replacing it, lets references already
        // returned by getFlatFilters see the rebuilt contents.
        if (flatFilters != null && !flatFilters.isEmpty()) {
            flatFilters.clear();
        }

        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup groupFilter = (GPUImageFilterGroup) filter;
                // The child is flattened first so that its list is current before it is copied.
                groupFilter.flattenFilters();

                List<GPUImageFilter> flats = groupFilter.getFlatFilterList();
                if (flats != null && !flats.isEmpty()) {
                    flatFilters.addAll(flats);
                }
            } else {
                flatFilters.add(filter);
            }
        }
    }
}
