/*
 * Holds filter strength values in memory and pushes them to one weakly held FaceDetectable. For
 * types 5 and 15 strengths are keyed by id; for every other type they are keyed by the type. A
 * lookup with nothing saved falls back to a fixed table of defaults. The apply methods set the
 * strength on the bound filter, and the save variants also record it. Nothing is applied or saved
 * until bindFilter has run, and nothing at all once the referenced filter has been collected.
 */
package com.draletro.beauty.basic.filter.list;

import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.FaceDetectable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FilterStrengthCache {

    /**
     * Default strength per type. SparseIntArray.get returns 0 for a type that is not listed here.
     */
    private static SparseIntArray DEFAULT_STRENGTHS = new SparseIntArray();
    /**
     * A weak reference, so the cache does not keep the filter alive. It stays null until
     * bindFilter is called.
     */
    private WeakReference<FaceDetectable> filterRef = null;
    private long selectedId = 1;

    static {
        DEFAULT_STRENGTHS.put(3, 50);
        DEFAULT_STRENGTHS.put(4, 50);
        DEFAULT_STRENGTHS.put(13, 20);
        DEFAULT_STRENGTHS.put(9, 30);
        DEFAULT_STRENGTHS.put(6, 30);
        DEFAULT_STRENGTHS.put(7, 30);
        DEFAULT_STRENGTHS.put(8, 30);
        DEFAULT_STRENGTHS.put(14, 0);
        DEFAULT_STRENGTHS.put(5, 80);
        DEFAULT_STRENGTHS.put(15, 70);
    }

    /**
     * Keys are filter ids for types 5 and 15, and decimal type strings for all other types.
     */
    private Map<String, Integer> strengthMap = new HashMap<>();

    public FilterStrengthCache() {
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public FaceDetectable getFilter() {
        return null;
    }

    public void bindFilter(FaceDetectable filter) {
        filterRef = new WeakReference<>(filter);
    }

    public void applyStrength(int strength) {
        if (filterRef == null) {
            return;
        }
        FaceDetectable filter = filterRef.get();
        if (filter == null) {
            return;
        }
        filter.setStrength(strength);
    }

    /**
     * Saves under the caller's id. applyAndSaveById below uses the bound filter's own id instead.
     */
    public void applyAndSaveStrength(String id, int strength) {
        if (filterRef == null) {
            return;
        }
        FaceDetectable filter = filterRef.get();
        if (filter == null) {
            return;
        }
        filter.setStrength(strength);
        saveStrength(id, filter.getType(), strength);
    }

    public void applyAndSaveById(int strength) {
        if (filterRef == null) {
            return;
        }
        FaceDetectable filter = filterRef.get();
        if (filter == null) {
            return;
        }
        filter.setStrength(strength);
        saveStrength(filter.getId(), filter.getType(), strength);
    }

    /**
     * For example, get("abc", 5) with nothing saved returns 80, and after saveStrength("abc", 5,
     * 40) it returns 40. For type 9 the id is ignored: the call returns the value saved under "9",
     * or 30 if none was saved.
     */
    public int get(String id, int type) {
        if (type == 5 || 15 == type) {
            if (strengthMap.containsKey(id)) {
                return strengthMap.get(id);
            }
            return DEFAULT_STRENGTHS.get(type);
        } else {
            if (strengthMap.containsKey(String.valueOf(type))) {
                return strengthMap.get(String.valueOf(type));
            }
            return DEFAULT_STRENGTHS.get(type);
        }
    }

    public void saveStrength(String id, int type, int strength) {
        if (15 == type || 5 == type) {
            strengthMap.put(id, strength);
        } else {
            strengthMap.put(String.valueOf(type), strength);
        }
    }

    /**
     * The id is not used, and both branches return the table default, which is 0 for unlisted
     * types.
     */
    public int getDefaultStrength(String id, int type) {
        if (type == 5) {
            return DEFAULT_STRENGTHS.get(type);
        }
        return DEFAULT_STRENGTHS.get(type);
    }

    public long getSelectedId() {
        return selectedId;
    }

    public boolean isFirst() {
        return false;
    }
}
