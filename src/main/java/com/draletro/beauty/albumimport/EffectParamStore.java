/*
 * Stores per-name intensity values for deformation ids and falls back to a fixed per-id default
 * table when a name has no stored value. put also keeps a set of the names whose last stored
 * intensity was non-zero.
 */
package com.draletro.beauty.albumimport;

import android.util.SparseIntArray;

import com.lemon.faceu.openglfilter.gpuimage.base.FaceDetectable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EffectParamStore {

    private final static int DEFAULT_VALUE = 0;

    /**
     * Per-id defaults; ids absent here, for example 2, read back as 0, the SparseIntArray result
     * for missing keys.
     */
    private static SparseIntArray defaultValues = new SparseIntArray();
    static {
        defaultValues.put(3, DEFAULT_VALUE);
        defaultValues.put(4, DEFAULT_VALUE);
        defaultValues.put(13, DEFAULT_VALUE);
        defaultValues.put(9, 30);
        defaultValues.put(6, 30);
        defaultValues.put(7, 30);
        defaultValues.put(8, 30);
        defaultValues.put(14, DEFAULT_VALUE);
        defaultValues.put(5, 80);
        defaultValues.put(15, 70);
    }

    private Set<String> activeKeys;
    private Map<String, Integer> values;
    private long version = 1;
    private WeakReference<FaceDetectable> filterRef = null;

    public EffectParamStore() {
        values = new HashMap<>();
        activeKeys = new HashSet<>();
    }

    /**
     * Example: with nothing stored, get("x", 9) returns the table default 30, while get(null, 3)
     * looks up the key "null" and returns 0.
     */
    public int get(String name, int deformationId) {
        // ids 5 and 15 use the name as given, all others its String.valueOf form
        if(deformationId == 5
                || 15 == deformationId) {
            return values.containsKey(name) ? values.get(name)
                    : defaultValues.get(deformationId);
        } else {
            return values.containsKey(String.valueOf(name)) ? values.get(String.valueOf(name)) : defaultValues.get(deformationId);
        }
    }

    /**
     * Stores under the same key form that get uses, so get with that name and id reads the value
     * back; a stored 0 still overrides a non-zero default.
     */
    public void put(String name, int deformationId, int intensity) {

        if(15 == deformationId
                || 5 == deformationId) {
            values.put(name, intensity);
            updateActive(name, deformationId, intensity);
        } else {
            values.put(String.valueOf(name), intensity);
            updateActive(String.valueOf(name), deformationId, intensity);
        }
    }

    /**
     * Zero removes the name from the active set; any other value, negatives included, adds it.
     */
    private void updateActive(String name, int deformationId, int intensity) {
        if (intensity == 0) {
            activeKeys.remove(name);
        } else {
            activeKeys.add(name);
        }
    }

    public int getDefault(String name, int deformationId) {
        return defaultValues.get(deformationId);
    }

    public long getVersion() {
        return version;
    }
}
