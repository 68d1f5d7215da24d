package com.lemon.faceu.common.kv;

import com.lemon.faceu.common.core.AppCore;

/**
 * Values by string key from the app's config store (AppCore.getConfigStoreImpl()).
 */
public final class KeyValueStore {
    private static final KeyValueStore INSTANCE = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    /**
     * Returns defaultValue when the key is not stored. AppCore must be initialized.
     */
    public int get(String key, int defaultValue) {
        return AppCore.getInstance().getConfigStoreImpl().getInt(key, defaultValue);
    }
}
