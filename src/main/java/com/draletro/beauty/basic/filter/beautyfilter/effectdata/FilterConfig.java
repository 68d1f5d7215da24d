/*
 * Builds the makeup filter tree from effect groups. It takes the children of group id 1 and sorts
 * them by the detail_type in their JSON meta. Most become top-level nodes, type-4 effects go under
 * a synthetic thin-face node, and the first ids of the lips, blusher, facial and brow lists are
 * recorded. The results live in a lazily created singleton cache, so once the first load fills it,
 * later loads return the same nodes. The load also seeds a semicolon-separated default selection
 * in the config store and installs a FeatureChecker that reads the cached ids.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effectdata;

import android.content.Context;
import android.text.TextUtils;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterHelper;
import com.draletro.beauty.params.FeatureChecker;
import com.draletro.beauty.params.ParamsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FilterConfig {
    private static final String TAG = "EffectDataFactory";
    /**
     * Matches the literal index 2 that loadEffects uses when it inserts the thin-face node into
     * the node list.
     */
    public static final int THIN_FACE_INDEX = 2;

    /**
     * EffectDataCache implements this. findEffectNode reads the per-type children that loadEffects
     * stores.
     */
    interface EffectDataSource {
        FilterItemData findEffectNode(Context context, int effectId);

        void loadEffects(Context context, List<FilterGroupInfo> groups, long groupId);
    }

    /**
     * Wraps the given effect by reference as a leaf item.
     */
    public static ChildFilterItemData createEffectItem(FilterEffect effect) {
        return new EffectItemWrapper(effect);
    }

    /**
     * children may be null for a node without sub-items.
     */
    public static FilterItemData createEffectNode(FilterEffect effect, List<FilterEffect> children) {
        return new EffectNodeWrapper(effect, children);
    }

    /**
     * Always runs the cached load. Only for effectGroupId 1 is the cache's own node list returned,
     * so changes to it alter the cache. Any other id gets a new empty list.
     */
    public static List<FilterItemData> loadEffectNodes(Context context, List<FilterGroupInfo> groupList, long effectGroupId) {
        List<FilterItemData> itemData = new ArrayList<>();
        EffectDataCache cache = EffectDataCache.getInstance();
        cache.loadEffects(context, groupList, effectGroupId);
        if (effectGroupId == 1) {
            itemData = cache.effectNodes;
        }
        return itemData;
    }

    /**
     * Returns the cache's live map from detail type to the first effect id for that type, or -1.
     * It is null until a load has run.
     */
    public static Map<Integer, Integer> getDetailTypeMap() {
        return EffectDataCache.getInstance().detailTypeMap;
    }

    /**
     * Narrows group 1 in place to effects of type 3 or 18, then loads nodes from the same group
     * list. The caller's EffectListInfo is changed, so its other users see the filtered children.
     * If no group has id 1, nothing is filtered but the load still runs.
     */
    public static void filterMakeupEffects(Context context, EffectListInfo effectInfo) {
        BeautyFilterHelper.getFilterList(context);
        FilterGroupInfo makeupGroup = null;
        Iterator<FilterGroupInfo> it = effectInfo.getFirsts().iterator();
        // Stops at the first group with id 1. Later groups with the same id keep all their
        // children, and loadEffects still reads them.
        while (true) {
            if (it.hasNext()) {
                FilterGroupInfo fgi = it.next();
                if (fgi.id == 1) {
                    makeupGroup = fgi;
                    break;
                }
            } else {
                break;
            }
        }
        if (makeupGroup != null) {
            List<FilterEffect> children = new ArrayList<>();
            for (FilterEffect effect : makeupGroup.getChildren()) {
                // Types 3 and 18 are kept. Every other type is dropped from the group.
                if (effect.getType() == 3 || effect.getType() == 18) {
                    children.add(effect);
                }
            }
            makeupGroup.setChildren(children);
        }
        // The load does nothing once the cache is filled, so filtering after the first load leaves
        // the cached nodes unchanged.
        loadEffectNodes(context, effectInfo.getFirsts(), 1L);
    }

    /**
     * Semicolon-separated ids, each followed by ';': second lips, second blusher, second facial,
     * first brow, then thin face, with -1 for a short list. When a saved selection is reconciled,
     * it holds that stored string instead. It is null before loading.
     */
    public static String getMakeupSelectIds() {
        return EffectDataCache.getInstance().selectedIdsSummary;
    }

    /**
     * Id of the first type-4 effect as a string. It stays null if no such effect was loaded or the
     * thin-face insert failed.
     */
    public static String getThinFaceId() {
        return EffectDataCache.getInstance().thinFaceId;
    }

    static class EffectDataCache implements EffectDataSource {
        /**
         * volatile makes the double-checked locking in getInstance publish a fully built cache.
         */
        private static volatile EffectDataCache instance;
        private String selectedIdsSummary;
        /**
         * Effect lists for detail types 6, 7, 8 and 9. Once filled it is never empty, and that is
         * what stops later loads from rebuilding.
         */
        private Map<Integer, List<FilterEffect>> detailTypeChildren;
        private Map<Integer, Integer> detailTypeMap;
        private List<FilterItemData> effectNodes;
        private String thinFaceId;

        private EffectDataCache() {
        }

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * creating an instance.
         */
        static EffectDataCache getInstance() {
            if (instance == null) {
                synchronized (EffectDataCache.class) {
                    if (instance == null) {
                        instance = new EffectDataCache();
                    }
                }
            }
            return instance;
        }

        @Override
        public void loadEffects(Context context, List<FilterGroupInfo> groupList, long effectGroupId) {
            // The body runs only while both the per-type map and the node list are null or empty.
            // The effectGroupId argument does not affect what is read.
            if (detailTypeChildren == null || detailTypeChildren.size() <= 0) {
                if (effectNodes == null || effectNodes.size() <= 0) {
                    List<FilterEffect> children = new ArrayList<>();
                    // Collects the children of every group with id 1, in group order.
                    for (FilterGroupInfo info : groupList) {
                        if (info.id == 1) {
                            children.addAll(info.children);
                        }
                    }
                    effectNodes = new ArrayList<>();
                    List<FilterEffect> lipsList = new ArrayList<>();
                    List<FilterEffect> facialList = new ArrayList<>();
                    List<FilterEffect> blusherList = new ArrayList<>();
                    List<FilterEffect> brows = new ArrayList<>();
                    List<FilterEffect> thinFaceList = new ArrayList<>();
                    try {
                        for (FilterEffect effect : children) {
                            // Effects with no meta become top-level nodes without children.
                            if (TextUtils.isEmpty(effect.getMeta())) {
                                effectNodes.add(FilterConfig.createEffectNode(effect, null));
                            } else {
                                // Meta that is not valid JSON throws here and jumps to the catch.
                                // Effects after it are not added and the thin-face node is not
                                // built, but the lists gathered so far are still stored below.
                                JSONObject json = new JSONObject(effect.getMeta());
                                // optInt gives 0 when the key is missing. That falls to the
                                // default case, so such an effect becomes a top-level node.
                                int detailType = json.optInt("detail_type");
                                if (detailType != 4) {
                                    switch (detailType) {
                                        case 6:
                                            lipsList.add(effect);
                                            break;
                                        case 7:
                                            blusherList.add(effect);
                                            break;
                                        case 8:
                                            brows.add(effect);
                                            break;
                                        case 9:
                                            facialList.add(effect);
                                            break;
                                        default:
                                            effectNodes.add(FilterConfig.createEffectNode(effect, null));
                                            break;
                                    }
                                } else {
                                    thinFaceList.add(effect);
                                }
                            }
                        }
                        // Groups every type-4 effect under one synthetic node with id 90001 and
                        // the localized thin-face name, marked featured and given download status
                        // 3. Inserting at index 2 throws IndexOutOfBoundsException when fewer than
                        // two nodes were added before it. The catch absorbs that, and thinFaceId
                        // stays unset.
                        if (thinFaceList.size() > 0) {
                            FilterEffect thinFaceEffect = new FilterEffect();
                            thinFaceEffect.setEffectId(90001L);
                            thinFaceEffect.setDisplayName(context.getString(R.string.str_local_filter_thin_face));
                            thinFaceEffect.isSelected = true;
                            thinFaceEffect.setDownloadStatus(3);
                            effectNodes.add(2, FilterConfig.createEffectNode(thinFaceEffect, thinFaceList));
                            // thinFaceId is the first real type-4 effect's id, not the synthetic
                            // 90001.
                            thinFaceId = "" + thinFaceList.get(0).getEffectId();
                        }
                    } catch (Exception e) {
                        Logger.e("EffectDataFactory", e.getMessage());
                    }
                    // Stored even when the loop stopped early. Filling this map is what keeps
                    // later calls from reloading.
                    if (detailTypeChildren == null) {
                        detailTypeChildren = new HashMap<>();
                    }
                    detailTypeChildren.put(6, lipsList);
                    detailTypeChildren.put(7, blusherList);
                    detailTypeChildren.put(9, facialList);
                    detailTypeChildren.put(8, brows);
                    StringBuilder selectStr = new StringBuilder();
                    if (detailTypeMap == null) {
                        detailTypeMap = new HashMap<>();
                    }
                    // Lips, blusher and facial need at least two effects: the first id goes to
                    // detailTypeMap and the second into the summary. With one or none, both get
                    // -1. For example, lips [501, 502] gives 6→501 and the summary starts "502;".
                    // A null element just skips its write, so the later slots shift.
                    if (lipsList.size() > 1) {
                        FilterEffect firstLips = lipsList.get(0);
                        if (firstLips != null) {
                            detailTypeMap.put(6, Integer.valueOf((int) firstLips.getEffectId()));
                        }
                        FilterEffect secondLips = lipsList.get(1);
                        if (secondLips != null) {
                            selectStr.append(secondLips.getEffectId());
                            selectStr.append(";");
                        }
                    } else {
                        selectStr.append("-1");
                        selectStr.append(";");
                        detailTypeMap.put(6, -1);
                    }
                    if (blusherList.size() > 1) {
                        FilterEffect firstBlusher = blusherList.get(0);
                        if (firstBlusher != null) {
                            detailTypeMap.put(7, Integer.valueOf((int) firstBlusher.getEffectId()));
                        }
                        FilterEffect secondBlusher = blusherList.get(1);
                        if (secondBlusher != null) {
                            selectStr.append(secondBlusher.getEffectId());
                            selectStr.append(";");
                        }
                    } else {
                        selectStr.append("-1");
                        selectStr.append(";");
                        detailTypeMap.put(7, -1);
                    }
                    if (facialList.size() > 1) {
                        FilterEffect firstFacial = facialList.get(0);
                        if (firstFacial != null) {
                            detailTypeMap.put(9, Integer.valueOf((int) firstFacial.getEffectId()));
                        }
                        FilterEffect secondFacial = facialList.get(1);
                        if (secondFacial != null) {
                            selectStr.append(secondFacial.getEffectId());
                            selectStr.append(";");
                        }
                    } else {
                        selectStr.append("-1");
                        selectStr.append(";");
                        detailTypeMap.put(9, -1);
                    }
                    // Brows need only one effect, and the same first id goes to both the map and
                    // the summary.
                    if (brows.size() > 0) {
                        FilterEffect firstBrow = brows.get(0);
                        if (firstBrow != null) {
                            selectStr.append(firstBrow.getEffectId());
                            selectStr.append(";");
                            detailTypeMap.put(8, Integer.valueOf((int) firstBrow.getEffectId()));
                        }
                    } else {
                        selectStr.append("-1");
                        selectStr.append(";");
                        detailTypeMap.put(8, -1);
                    }
                    if (TextUtils.isEmpty(thinFaceId)) {
                        selectStr.append("-1");
                        selectStr.append(";");
                    } else {
                        selectStr.append(thinFaceId);
                        selectStr.append(";");
                    }
                    // Example: lips [501, 502], blusher [601], facial [701, 702], brows [801] and
                    // thin face 901 give "502;-1;702;801;901;". The map then holds 6→501, 7→-1,
                    // 9→701 and 8→801.
                    selectedIdsSummary = selectStr.toString();
                    // user_makeups_select_id holds the saved default selection.
                    // user_has_select_makeups is set once below, after the stored brow slot has
                    // had its chance to be rewritten.
                    String oldDefaultValue = AppCore.getInstance().getConfigStoreImpl().getString("user_makeups_select_id");
                    String selectBrowId = AppCore.getInstance().getConfigStoreImpl().getString("user_has_select_makeups");
                    // With nothing stored, the fresh summary is saved. When a value is stored and
                    // the marker is already set, neither branch runs: the fresh summary stays in
                    // memory only.
                    if (oldDefaultValue == null) {
                        AppCore.getInstance().getConfigStoreImpl().setString("user_makeups_select_id", selectedIdsSummary);
                    } else if (selectBrowId == null) {
                        // Slot 3 of the stored selection holds the eyebrow id
                        String[] defaultIdArray = oldDefaultValue.split(";");
                        // Replaced only when there is at least one brow and four stored slots;
                        // otherwise the stored slots are kept as they are.
                        if (brows.size() > 0 && defaultIdArray.length > 3) {
                            // Only the brow slot is replaced. The other stored slots, including
                            // the thin-face one, are kept as saved.
                            defaultIdArray[3] = "" + brows.get(0).getEffectId();
                        }
                        // Writes every slot back with a trailing ';'. For example, a stored
                        // "a;b;c;d;e;" splits into five parts and is rebuilt in the same shape.
                        StringBuilder sb = new StringBuilder();
                        int length = defaultIdArray.length;
                        for (int i = 0; i < length; i++) {
                            sb.append(defaultIdArray[i]);
                            sb.append(";");
                        }
                        // The in-memory summary now mirrors the stored string rather than the
                        // freshly built one.
                        selectedIdsSummary = sb.toString();
                        AppCore.getInstance().getConfigStoreImpl().setString("user_makeups_select_id", selectedIdsSummary);
                    }
                    // Setting the marker means the brow slot is rewritten at most once across
                    // runs.
                    if (selectBrowId == null) {
                        AppCore.getInstance().getConfigStoreImpl().setString("user_has_select_makeups", "selected");
                    }
                    // Each check compares a type with the first effect id cached for its category,
                    // so a category holding -1 matches only -1. The map is read on every call, so
                    // later changes to detailTypeMap take effect.
                    ParamsManager.setFeatureChecker(new FeatureChecker() {
                        @Override
                        public boolean isFacialEnabled(int type) {
                            return EffectDataCache.this.detailTypeMap.get(9).intValue() == type;
                        }

                        @Override
                        public boolean isLipsEnabled(int type) {
                            return EffectDataCache.this.detailTypeMap.get(6).intValue() == type;
                        }

                        @Override
                        public boolean isBlusherEnabled(int type) {
                            return EffectDataCache.this.detailTypeMap.get(7).intValue() == type;
                        }

                        @Override
                        public boolean isEyebrowEnabled(int type) {
                            return EffectDataCache.this.detailTypeMap.get(8).intValue() == type;
                        }
                    });
                }
            }
        }

        /**
         * Scans the helper's filter list for the id and wraps the match with the children stored
         * for its detail type. detailTypeChildren is read without a null check, so loadEffects
         * must have run first. With duplicate ids the last match wins, and with no match it
         * returns null.
         */
        @Override
        public FilterItemData findEffectNode(Context context, int effectId) {
            FilterItemData itemData = null;
            List<FilterEffect> effectList = BeautyFilterHelper.getFilterList(context);
            for (FilterEffect effect : effectList) {
                if (effectId == effect.effectId.longValue()) {
                    List<FilterEffect> children = detailTypeChildren.get(Integer.valueOf(mapDetailType(effectId)));
                    itemData = new EffectNodeWrapper(effect, children);
                }
            }
            return itemData;
        }

        /**
         * Ids 201, 202, 203 and 204 map to detail types 6, 9, 7 and 8. Any other id gives -1, and
         * no list is stored under -1, so that node gets null children.
         */
        private int mapDetailType(int effectId) {
            switch (effectId) {
                case 201:
                    return 6;
                case 202:
                    return 9;
                case 203:
                    return 7;
                case 204:
                    return 8;
                default:
                    return -1;
            }
        }
    }
}
