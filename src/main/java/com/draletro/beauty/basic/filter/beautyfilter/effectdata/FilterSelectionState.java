/*
 * Mutable selection state for filters: the current and previous ids, a forward and a reverse
 * id-to-id map, and a per-id level map. setIdMaps swaps in the caller's two maps by reference, so
 * the getters return those same instances.
 */
package com.draletro.beauty.basic.filter.beautyfilter.effectdata;

import java.util.HashMap;

public class FilterSelectionState {
    /**
     * Static, so one flag is shared by every instance. It starts true.
     */
    public static boolean enabled = true;
    private HashMap<Long, Long> forwardIdMap = new HashMap<>();
    private HashMap<Long, Long> reverseIdMap = new HashMap<>();
    /**
     * Has no setter. Callers fill the instance returned by getLevelMap.
     */
    private HashMap<Long, Integer> levelMap = new HashMap<>();
    /**
     * -1 means no id has been set. Both ids start there.
     */
    private long previousId = -1;
    public long currentId = -1;

    public void setIdMaps(HashMap<Long, Long> forwardIdMap, HashMap<Long, Long> reverseIdMap) {
        this.forwardIdMap = forwardIdMap;
        this.reverseIdMap = reverseIdMap;
    }

    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    public long getCurrentId() {
        return this.currentId;
    }

    public void setPreviousId(long previousId) {
        this.previousId = previousId;
    }

    public long getPreviousId() {
        return this.previousId;
    }

    public HashMap<Long, Long> getForwardIdMap() {
        return this.forwardIdMap;
    }

    public HashMap<Long, Long> getReverseIdMap() {
        return this.reverseIdMap;
    }

    public HashMap<Long, Integer> getLevelMap() {
        return this.levelMap;
    }
}
