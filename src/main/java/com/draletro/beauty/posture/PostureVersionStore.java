/*
 * Keeps the posture config version in a lazily created singleton that caches it in memory and
 * persists it in the intro store under posture_config_version. getVersion reads the store on first
 * use, and setVersion updates both the cache and the store.
 */
package com.draletro.beauty.posture;

import com.lemon.faceu.common.core.AppCore;

public class PostureVersionStore implements VersionStore {
    private static final String VERSION_KEY = "posture_config_version";

    public static final int NO_VERSION = -1;
    private static volatile PostureVersionStore instance;

    /**
     * NO_VERSION (-1) marks the cache as not yet loaded.
     */
    private int version = NO_VERSION;

    private PostureVersionStore() {

    }

    public static PostureVersionStore getInstance() {
        if (instance == null) {
            synchronized (PostureVersionStore.class) {
                if (instance == null) {
                    instance = new PostureVersionStore();
                }
            }
        }
        return instance;
    }

    @Override
    public int getVersion() {
        // The first call reads the store, getting 0 when nothing is saved, and later calls return
        // the cached value.
        if (version == NO_VERSION) {
            version = AppCore.getInstance().getLoginInfo().getIntroStore().getInt(VERSION_KEY, 0);
        }
        return version;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
        AppCore.getInstance().getLoginInfo().getIntroStore().setInt(VERSION_KEY, version);
    }
}
