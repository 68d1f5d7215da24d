/*
 * Process-wide handler that refetches A/B test settings when the level rises above
 * LEVEL_THRESHOLD; getInstance creates the single instance lazily with double-checked locking on
 * the volatile field.
 */
package com.draletro.beauty.update;

import com.lemon.base.handler.LevelChangeHandler;
import com.draletro.beauty.abtest.AbManager;

public class ResourceUpdateManager extends LevelChangeHandler {
    private static volatile ResourceUpdateManager instance;

    public static final int LEVEL_THRESHOLD = 1;

    private ResourceUpdateManager() {
    }

    public static ResourceUpdateManager getInstance() {
        if (instance == null) {
            synchronized (ResourceUpdateManager.class) {
                if (instance == null) {
                    instance = new ResourceUpdateManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onLevelChanged(int level) {
        // For example, level 2 triggers a fetch, while 0 and 1 do nothing.
        if (level > LEVEL_THRESHOLD) {
            AbManager.getInstance().fetchAbTests(false);
        }
    }

    @Override
    protected void onReset() {
    }
}
