/*
 * Decides whether the device counts as low-end and caches the answer in static fields, keyed by
 * the logged-in uid. A null context gives false without touching the cache.
 */
package com.draletro.beauty.lowend;

import android.content.Context;

import com.lemon.faceu.common.compatibility.DeviceCompatUtils;
import com.lemon.faceu.common.core.AppCore;
import com.ss.android.tea.common.applog.AbtestConfig;

public class LowEndDetector {
    private static String cachedKey;
    private static Boolean cachedLowEnd;

    public static boolean isLowEndDevice(Context context) {
        if (context == null) {
            return false;
        } else {
            // The cached result is reset whenever the account changes
            if (cachedKey == null) {
                // On the first call, store the uid; clearing cachedLowEnd forces evaluation below.
                cachedKey = AppCore.getInstance().getLoginInfo().getUid();
                cachedLowEnd = null;
            } else if (!cachedKey.equals(AppCore.getInstance().getLoginInfo().getUid())) {
                cachedKey = AppCore.getInstance().getLoginInfo().getUid();
                cachedLowEnd = null;
            }

            if (cachedLowEnd == null) {
                // True only if low_end_optimize equals 2 and the device check agrees; with 0, the
                // device check is never run.
                cachedLowEnd = AbtestConfig.getConfig("low_end_optimize", 0) == 2 &&
                        DeviceCompatUtils.isLowPerformanceDevice(context);
            }

            return cachedLowEnd;
        }
    }
}
