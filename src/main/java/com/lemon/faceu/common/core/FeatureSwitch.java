package com.lemon.faceu.common.core;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * 某特殊功能的可用性开关
 */
public class FeatureSwitch {
    /**
     * The switch is on when the stored config 66 is 1; the flag pair is only touched under lock.
     */
    private static final String TAG = "a";
    private static final Object lock = new Object();
    private static boolean switchOn = false;
    private static boolean switchLoaded = false;

    public static boolean isEnabled() {
        synchronized (lock) {
            // Loads once per process; later calls return the cached value and only log.
            if (!switchLoaded) {
                switchOn = AppCore.getInstance().getConfigStore().getInt(66, 0) == 1;
                switchLoaded = true;
            }
            Logger.i(TAG, "switcher:" + switchOn);
            return switchOn;
        }
    }

}
