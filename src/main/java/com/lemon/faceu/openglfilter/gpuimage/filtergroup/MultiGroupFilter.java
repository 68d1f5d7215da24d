/*
 * Filter group keyed by render id: filtersByRenderId holds one filter per id and renderIds gives
 * the draw order. getFlatFilters rebuilds the flattened leaf list in renderIds order, expanding
 * GPUImageFilterGroupBase children. The AtomicBoolean dirty is true once that list is built, and
 * every change to order or membership sets it false to force a rebuild. putFilter adds at once,
 * while replaceFilter swaps the map entry and queues (new, old) pairs that prepareFrame applies at
 * the next frame. dirty is also the lock guarding renderIds, pendingChanges and filterKeys. Calls
 * that loop over the map visit filters in ascending id order.
 */
package com.lemon.faceu.openglfilter.gpuimage.filtergroup;

import android.util.Pair;
import android.util.SparseArray;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;
import com.lemon.faceu.openglfilter.gpuimage.base.SectionExtra;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.FrameData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiGroupFilter extends GPUImageFilterGroupBase {
    private static final String TAG = "MultiGroupFilter";

    public static final int RENDER_ID_0 = 0;
    public static final int RENDER_ID_1 = 1;
    public static final int RENDER_ID_2 = 2;
    public static final int RENDER_ID_3 = 3;
    public static final int RENDER_ID_4 = 4;
    public static final int RENDER_ID_5 = 5;
    public static final int RENDER_ID_6 = 6;
    public static final int RENDER_ID_7 = 7;
    public static final int RENDER_ID_8 = 8;
    public static final int RENDER_ID_9 = 9;
    public static final int RENDER_ID_10 = 10;
    public static final int RENDER_ID_11 = 11;
    public static final int RENDER_ID_12 = 12;
    public static final int RENDER_ID_13 = 13;
    public static final int RENDER_ID_14 = 14;
    public static final int RENDER_ID_15 = 15;
    public static final int RENDER_ID_16 = 16;
    public static final int RENDER_ID_17 = 17;
    public static final int RENDER_ID_18 = 18;
    public static final int RENDER_ID_19 = 19;
    public static final int RENDER_ID_20 = 20;
    public static final int RENDER_ID_21 = 21;
    public static final int RENDER_ID_22 = 22;

    /**
     * Draw order for getFlatFilters, which can differ from the map's ascending key order.
     */
    private List<Integer> renderIds = new ArrayList<>();
    private SparseArray<GPUImageFilter> filtersByRenderId = new SparseArray<>();
    private List<GPUImageFilter> flatFilters = new ArrayList<>();
    /**
     * Used both as a lock and as a flag: true means flatFilters matches the current order and
     * members.
     */
    private final AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Each pair is (incoming, outgoing), and either side may be null.
     */
    private final List<Pair<GPUImageFilter, GPUImageFilter>> pendingChanges = new ArrayList<>();
    /**
     * Type names joined by putFilter; GroupStateForwarder sends this in place of the previous
     * section name.
     */
    private String filterKeys = "";

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Only GPUImageFilterGroupBase children receive updateFrameSize here.
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            GPUImageFilter filter = filtersByRenderId.get(renderId);
            if (filter instanceof GPUImageFilterGroupBase) {
                filter.updateFrameSize(width, height);
            }
        }
        super.onOutputSizeChanged(width, height);
        // Forces the next getFlatFilters to rebuild.
        dirty.set(false);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            filtersByRenderId.get(renderId).init();
        }
    }

    @Override
    public FaceInfo[] detectFaces(FrameData frame, int frameWidth, int frameHeight) {
        // The children's return values are ignored; the result is frame.faces.
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            GPUImageFilter filter = filtersByRenderId.get(renderId);
            filter.detectFaces(frame, frameWidth, frameHeight);
        }

        return frame.faces;
    }

    @Override
    public List<GPUImageFilter> getFlatFilters() {
        synchronized (dirty) {
            // Inside the lock, only the first caller after a change rebuilds; requireState is ORed
            // with each sub-group's value and is never cleared here.
            if (dirty.compareAndSet(false, true)) {
                flatFilters = new ArrayList<>();

                for (int renderId : renderIds) {
                    GPUImageFilter filter = filtersByRenderId.get(renderId);
                    if (filter instanceof GPUImageFilterGroupBase) {
                        GPUImageFilterGroupBase group = (GPUImageFilterGroupBase) filter;
                        List<GPUImageFilter> subFilters = group.getFlatFilters();
                        flatFilters.addAll(subFilters);

                        // 任一子滤镜组有需求时，整体即有需求
                        requireState = requireState || ((GPUImageFilterGroupBase) filter).requireState;
                    } else {
                        flatFilters.add(filter);
                    }
                }
            }
        }
        return flatFilters;
    }

    @Override
    public void prepareFrame() {
        // Queued swaps are applied first, so a newly placed filter is initialized and sized before
        // its own prepareFrame runs.
        applyPendingChanges();

        // 所有的子滤镜依次执行准备
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            filtersByRenderId.get(renderId).prepareFrame();
        }
    }

    private void applyPendingChanges() {
        List<Pair<GPUImageFilter, GPUImageFilter>> changes = null;

        // The queue is copied under the lock and applied outside it, so destroy and init calls do
        // not hold the lock that replaceFilter and putFilter wait on.
        synchronized (dirty) {
            if (!pendingChanges.isEmpty()) {
                changes = new ArrayList<>(pendingChanges);
                pendingChanges.clear();
            }
        }

        if (changes != null) {
            for (Pair<GPUImageFilter, GPUImageFilter> change : changes) {
                // The outgoing filter is destroyed before the incoming one is initialized; the
                // incoming one takes this group's frameWidth and frameHeight.
                if (change.second != null) {
                    change.second.destroy();
                }
                if (change.first != null) {
                    if (!change.first.isInitialized()) {
                        change.first.init();
                    }
                    change.first.onOutputSizeChanged(frameWidth, frameHeight);
                }
            }
            // Cleared after applying, so the flat list is rebuilt with the new filters.
            dirty.set(false);
        }
    }

    @Override
    public void onFrameDraw() {
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            filtersByRenderId.get(renderId).onFrameDraw();
        }
    }

    @Override
    public void onFrameStart() {
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            GPUImageFilter filter = filtersByRenderId.get(renderId);
        }
    }

    @Override
    public void onFrameEnd() {
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            GPUImageFilter filter = filtersByRenderId.get(renderId);
        }
    }

    @Override
    public void addFilter(GPUImageFilter filter) {
        // Filters must be registered under an id through putFilter or replaceFilter.
        throw new RuntimeException("no more support, please use addFilter(int renderId, GPUImageFilter filter)");
    }

    @Override
    public void appendFilter(GPUImageFilter filter) {
        throw new RuntimeException("no more support, please use addFilter(int renderId, GPUImageFilter filter)");
    }

    @Override
    public void resetState() {

    }

    public void setRenderOrder(List<Integer> new_renderIds) {
        synchronized (dirty) {
            // Replaces the whole order, not just the ids it lists.
            renderIds.clear();
            renderIds.addAll(new_renderIds);
            dirty.set(false);
        }
    }

    public GPUImageFilter getFilter(int renderId) {
        return filtersByRenderId.get(renderId);
    }

    public void putFilter(int renderId, GPUImageFilter filter) {
        synchronized (dirty) {
            if (null != filter) {
                // Duplicate ids are rejected with a logged error, leaving the existing filter in
                // place; replaceFilter is the way to swap one.
                if (filtersByRenderId.get(renderId) != null) {
                    Logger.e(TAG, "addFilter error", new IllegalArgumentException("renderId: " + renderId + " has already exists!!"));
                    return;
                }
                // New ids go to the end of the draw order.
                renderIds.add(renderId);
                dirty.set(false);
                filtersByRenderId.put(renderId, filter);

                // putFilter时直接设置
                String typeName = filter.getTypeName();
                // contains is a substring test on the joined string, so a name already inside it
                // is skipped; example: with filterKeys "AB", a type name "B" is not appended.
                if (typeName != null && !filterKeys.contains(typeName)) {
                    filterKeys += typeName;
                }
            }
        }

    }

    public void replaceFilter(int renderId, GPUImageFilter filter) {
        synchronized (dirty) {
            GPUImageFilter oldFilter = filtersByRenderId.get(renderId);
            // Reached when adding to an empty id or removing with a null filter; only ids 13–19
            // and 8 are handled, and other ids return unchanged.
            if (oldFilter == null || filter == null) {
                // renderId 13~19 允许新增或移除
                if (renderId >= RENDER_ID_13 && renderId <= RENDER_ID_19) {
                    if (filter == null && oldFilter == null) {
                        return;
                    }
                    // Removal drops the id from both structures at once, but the old filter is
                    // destroyed only at the next prepareFrame.
                    if (filter == null && oldFilter != null) {
                        renderIds.remove((Integer) renderId);
                        filtersByRenderId.remove(renderId);
                        pendingChanges.add(new Pair<>(filter, oldFilter));
                        return;
                    }
                    // New ids 13–19 go after id renderId - 1 if present, else after RENDER_ID_4.
                    // Example: adding 15 to [4, 13, 14, 9] gives [4, 13, 14, 15, 9]; if neither id
                    // is in the order, nothing is added or queued.
                    int position = -1;
                    if (renderId > RENDER_ID_13) {
                        position = renderIds.indexOf(renderId - 1);
                    }
                    if (position < 0) {
                        position = renderIds.indexOf(RENDER_ID_4);
                    }
                    if (position >= 0) {
                        renderIds.add(position + 1, renderId);
                        filtersByRenderId.put(renderId, filter);
                        pendingChanges.add(new Pair<>(filter, oldFilter));
                    }
                } else if (renderId == RENDER_ID_8 && oldFilter == null) {
                    // 兼容case RENDER_ID_11
                    int position = renderIds.indexOf(RENDER_ID_9);
                    // Id 8 is inserted before 9, or else before 11. Example: [3, 9] becomes [3, 8,
                    // 9]; if the found index is 0 or neither id is present, 8 is appended at the
                    // end.
                    if (position < 0) {
                        position = renderIds.indexOf(RENDER_ID_11);
                    }
                    if (position > 0) {
                        renderIds.add(position, renderId);
                    } else {
                        renderIds.add(renderId);
                    }
                    filtersByRenderId.put(renderId, filter);
                    pendingChanges.add(new Pair<>(filter, oldFilter));
                }
                return;
            }

            // The same instance is a no-op, so the active filter is not queued for destroy.
            if (oldFilter == filter) {
                return;
            }
            filtersByRenderId.put(renderId, filter);
            // The id already has a place in renderIds, so only the map changes; dirty is reset
            // when the pair is applied.
            pendingChanges.add(new Pair<>(filter, oldFilter));
        }
    }

    public int getFilterCount() {
        return filtersByRenderId.size();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The group is destroyed before its children.
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            filtersByRenderId.get(renderId).destroy();
        }
    }

    @Override
    public void releaseNoGLESRes() {
        super.releaseNoGLESRes();
        for (int i = 0; i < filtersByRenderId.size(); i++) {
            int renderId = filtersByRenderId.keyAt(i);
            filtersByRenderId.get(renderId).releaseNoGLESRes();
        }
    }

    public void setSubGroupStateListener(int renderId, IGroupStateChanged listener) {
        // The wrapper resets dirty on every section change before passing it on.
        IGroupStateChanged stateForwarder = new GroupStateForwarder(listener);
        GPUImageFilter filter = filtersByRenderId.get(renderId);
        if (filter instanceof GPUImageFilterGroupBase) {
            // 包装监听后交给对应的子滤镜组
            ((GPUImageFilterGroupBase) filter).setGroupStateChangedListener(stateForwarder);
        }
    }

    @Override
    public void setGroupStateChangedListener(IGroupStateChanged listener) {
        // 默认转发给 RENDER_ID_3 的滤镜组
        setSubGroupStateListener(RENDER_ID_3, listener);
    }

    /**
     * 汇总所有子滤镜（含待切换的）的类型名
     */
    @Override
    public String getTypeName() {
        synchronized (dirty) {
            // Incoming filters still queued are included, so their names appear before
            // prepareFrame applies them.
            List<GPUImageFilter> flats = new ArrayList<>(filtersByRenderId.size() + pendingChanges.size());
            for (int i = 0; i < filtersByRenderId.size(); i++) {
                GPUImageFilter filter = filtersByRenderId.valueAt(i);
                if (filter != null) {
                    flats.add(filter);
                }
            }
            for (int i = 0; i < pendingChanges.size(); i++) {
                GPUImageFilter filter = pendingChanges.get(i).first;
                if (filter != null) {
                    flats.add(filter);
                }
            }

            // 用set剔除重复的类型名
            HashSet<String> types = new HashSet<>(flats.size());
            for (GPUImageFilter filter : flats) {
                String typeName = filter.getTypeName();
                types.add(typeName);
            }

            // 拼接去重后的类型名
            StringBuilder sb = new StringBuilder();
            // HashSet iteration order is unspecified, so the joined order can differ between
            // calls, and a null type name is appended as "null".
            for (String type : types) {
                sb.append(type);
            }

            return sb.toString();
        }
    }

    private class GroupStateForwarder implements IGroupStateChanged {
        private final IGroupStateChanged listener;

        public GroupStateForwarder(IGroupStateChanged listener) {
            this.listener = listener;
        }

        @Override
        public void onSectionChanged(int newSection, String newName, int id, int prevSection, String prevName, SectionExtra extra) {
            synchronized (dirty) {
                // Reset before forwarding, so the next getFlatFilters rebuilds after a sub-group's
                // section changes.
                dirty.set(false);
            }
            if (listener != null) {
                // prevName is replaced with the joined filterKeys.
                listener.onSectionChanged(newSection, newName, id, prevSection, filterKeys, extra);
            }
        }
    }
}
