package com.lemon.faceu.common.core;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * 某特殊功能的可用性开关
 */
public class FeatureSwitch {
    /**
     * The config read at line 18 is discarded, so isEnabled always returns false once loaded; the
     * flag pair is only touched under lock.
     */
    private static final String TAG = "a";
    private static final Object lock = new Object();
    private static boolean switchOn = false;
    private static boolean switchLoaded = false;

    public static boolean isEnabled() {
        synchronized (lock) {
            // Loads once per process; later calls return the cached value and only log.
            if (!switchLoaded) {
                AppCore.getInstance().getConfigStore().getInt(66, 0);
                switchOn = false;
                switchLoaded = true;
            }
            Logger.i(TAG, "switcher:" + switchOn);
            return switchOn;
        }
    }

}
