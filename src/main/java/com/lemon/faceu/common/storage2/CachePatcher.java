/*
 * Keeps one process-wide in-memory map of string settings, filled lazily from the common config
 * store and then from the logged-in user's intro store, so a key present in both ends up with the
 * intro store's value. Both get and putPatch load before touching the map, and that is how a login
 * switch is noticed: when the intro store object changes, queued config writes are flushed, the
 * map is cleared and both sources are read again. Values given to putPatch live only in this map
 * and are lost on that reset.
 */
package com.lemon.faceu.common.storage2;

import android.text.TextUtils;

import com.lemon.faceu.common.core.AppCore;

import java.util.HashMap;

/**
 * Cache Patch
 */
public class CachePatcher {
    private HashMap<String, String> patches = new HashMap<>();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile CachePatcher instance = null;
    private Boolean localLoaded = new Boolean(false);
    private Boolean remoteLoaded = new Boolean(false);
    // The intro store the remote values came from; another one means another login.
    private KeyConfigStorageBase remoteStore = null;
    private static final String TAG = "DWCachePatcher";

    private CachePatcher() {
    }

    public static CachePatcher getInstance() {
        if (null == instance) {
            synchronized (CachePatcher.class) {
                if (null == instance) {
                    instance = new CachePatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Empty or null keys are refused with false. Loading first means a later first load cannot
     * overwrite the value put here.
     */
    public synchronized boolean putPatch(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        loadLocalPatches();
        loadRemotePatches();
        patches.put(key, value);
        return true;
    }

    /**
     * Returns null for an empty key, or for a key that is in neither store and was not put
     * earlier.
     */
    public synchronized String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        loadLocalPatches();
        loadRemotePatches();
        return patches.get(key);
    }

    private void loadLocalPatches() {
        if (!localLoaded) {
            synchronized (localLoaded) {
                if (!localLoaded) {
                    HashMap<String, String> cache = AppCore.getInstance().getConfigStoreImpl().queryAll();
                    if (null != cache && !cache.isEmpty()) {
                        patches.putAll(cache);
                    }

                    // Set even when the store was empty, so it is queried once per login.
                    localLoaded = true;
                }
            }
        }
    }

    private void loadRemotePatches() {
        if (remoteLoaded) {
            if (null == AppCore.getInstance().getLoginInfo()
                    || remoteStore == AppCore.getInstance().getLoginInfo().getIntroStore()) {
                return;
            }

            // The account changed: the previous user's values are dropped and both stores load
            // again. The common store's queued writes go to its table first, so its reload keeps them.
            AppCore.getInstance().getConfigStoreImpl().cache.flushPending(true);
            patches.clear();
            localLoaded = false;
            remoteLoaded = false;
            loadLocalPatches();
        }

        // With no login or no intro store the remote load is skipped and remoteLoaded stays false,
        // so the next call tries again.
        if (null == AppCore.getInstance().getLoginInfo()
                || null == AppCore.getInstance().getLoginInfo().getIntroStore()) {
            return;
        }

        if (!remoteLoaded) {
            synchronized (remoteLoaded) {
                if (!remoteLoaded && null != AppCore.getInstance().getLoginInfo()
                        && null != AppCore.getInstance().getLoginInfo().getIntroStore()) {
                    HashMap<String, String> cache = AppCore.getInstance().getLoginInfo().getIntroStore().queryAll();
                    if (null != cache && !cache.isEmpty()) {
                        patches.putAll(cache);
                    }

                    // The identity check at the top compares against this stored object.
                    remoteStore = AppCore.getInstance().getLoginInfo().getIntroStore();
                    remoteLoaded = true;
                }
            }
        }
    }
}
