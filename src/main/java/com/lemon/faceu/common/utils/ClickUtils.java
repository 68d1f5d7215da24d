package com.lemon.faceu.common.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public final class ClickUtils {
    private static long lastClickTime;

    private ClickUtils() {
    }

    /** True when the previous call came less than intervalMs ago (that tap should be ignored). */
    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // One timestamp shared by all callers; the first call is never fast, and every call, fast
        // or not, resets it.
        boolean fast = lastClickTime != 0 && now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }
}
