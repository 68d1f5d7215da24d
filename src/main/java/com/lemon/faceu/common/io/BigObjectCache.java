/*
 * Keeps large objects in a SparseArray under int keys. addObject issues the next key and saves it
 * to the config store, and the constructor reloads it, so keys keep rising across restarts rather
 * than starting again from 1; set stores under a caller-chosen key without touching the counter,
 * and clear and clearAll drop references.
 */
package com.lemon.faceu.common.io;

import android.util.SparseArray;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 用key 引用一个临时大对象。
 */
public class BigObjectCache {
    SparseArray<Object> objects;
    int lastUsedKey;

    public BigObjectCache() {
        lastUsedKey = AppCore.getInstance().getConfigStore().getInt(14,0);
        // Resets once the saved counter reaches 0xFFFFFFF (268435455), keeping later increments
        // well clear of int overflow.
        if (lastUsedKey >= 0xFFFFFFF){
            lastUsedKey = 0;
        }
        objects = new SparseArray<>();
        Logger.d("BigObjectCache", "lastUsedKey: " + lastUsedKey);
    }

    public int addObject(Object obj) {
        ++lastUsedKey;
        objects.put(lastUsedKey, obj);

        AppCore.getInstance().getConfigStore().setInt(14, lastUsedKey);
        AppCore.getInstance().getConfigStore().flush();
        return lastUsedKey;
    }

    public void set(int key, Object obj) {
        objects.put(key, obj);
    }

    public void clear(int key) {
        if (objects.get(key) != null) {
            objects.remove(key);
        }
    }

    public int getSize() {
        if (objects != null) {
            return objects.size();
        }
        return 0;
    }

    public Object get(int key) {
        if (objects != null) {
            return objects.get(key);
        }
        return null;
    }

    public void clearAll() {
        objects.clear();
    }
}
