package com.lemon.faceu.common.module.splash.data;

/**
 * A splash ad as the loading page shows it: a background, an optional play and skip button, and
 * how long it stays.
 */
public class SplashAd {
    public String name;
    public String trackId;
    public int showSeconds;
    public String backgroundPath;
    public AdPlayInfo playInfo;
    public SkipInfo skipInfo;

    public String getBackgroundPath() {
        return backgroundPath;
    }

    /**
     * null when the ad has no play button.
     */
    public String getPlayImagePath() {
        return playInfo == null ? null : playInfo.imagePath;
    }

    /**
     * null when the ad has no skip button.
     */
    public String getSkipImagePath() {
        return skipInfo == null ? null : skipInfo.imagePath;
    }
}
