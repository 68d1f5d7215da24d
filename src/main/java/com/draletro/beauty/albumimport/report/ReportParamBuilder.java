/*
 * Map builder for report parameters: the HashMap is created on first put, and put returns the
 * builder so calls chain.
 */
package com.draletro.beauty.albumimport.report;

import java.util.HashMap;
import java.util.Map;

public class ReportParamBuilder<K, V> {

    private Map<K, V> map;

    ReportParamBuilder(K k, V v) {
        init();
        map.put(k, v);
    }

    public ReportParamBuilder() {

    }

    ReportParamBuilder put(K k, V v) {
        if (map == null) {
            init();
        }
        map.put(k, v);
        return this;
    }

    private void init() {
        map = new HashMap<>();
    }

    /**
     * Returns the live map, or null if the no-arg constructor was used and put never called.
     */
    public Map<K, V> getMap() {
        return map;
    }

}
