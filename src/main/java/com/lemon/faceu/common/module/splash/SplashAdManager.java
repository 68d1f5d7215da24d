package com.lemon.faceu.common.module.splash;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain stand-in for the splash ad service: no ads are served here; it keeps which ads were shown
 * and clicked in this process.
 */
public class SplashAdManager {
    /**
     * Kept in memory only, in first-seen order, and a repeated trackId is stored once. Both sets
     * are used under the class lock.
     */
    private static final Set<String> shown = new LinkedHashSet<>();
    private static final Set<String> clicked = new LinkedHashSet<>();

    public static synchronized void markShown(String trackId) {
        shown.add(trackId);
    }

    public static synchronized void markClicked(String trackId) {
        clicked.add(trackId);
    }
}
