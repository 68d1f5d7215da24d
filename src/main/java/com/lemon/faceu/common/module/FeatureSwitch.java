package com.lemon.faceu.common.module;

/**
 * Switches of the app's optional features.
 */
public class FeatureSwitch {
    /** Deep links (ulike://) are on: the loading page keeps the link it was opened with. */
    public static boolean isDeepLinkEnabled() {
        // A constant, so every caller takes the enabled path.
        return true;
    }
}
