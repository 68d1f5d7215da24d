package com.draletro.beauty.resource;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

/**
 * The app's global cache of downloaded resources, kept under StoragePaths.RESOURCE_DIR.
 */
public class ResourceCache {
    /**
     * The one shared instance. Nothing here makes the folder until clear or getManager().init()
     * runs.
     */
    public static final ResourceCache instance = new ResourceCache();

    private final Manager manager = new Manager();

    public Manager getManager() {
        return manager;
    }

    /** Drops every cached resource; the folder is made again empty. */
    public void clear() {
        // The folder is deleted first and made again after. The other order would leave no folder.
        IOUtil.deleteDirectory(StoragePaths.RESOURCE_DIR);
        manager.init();
    }

    /**
     * Holds no state of its own. init only makes the folder.
     */
    public static class Manager {
        /** Makes the cache folder. */
        public void init() {
            StringUtils.mkdirs(StoragePaths.RESOURCE_DIR);
        }
    }
}
