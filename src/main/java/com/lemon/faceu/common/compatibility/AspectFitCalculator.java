/*
 * Holds one shared Config whose three preview fields reload copies from CompatConfig.cameraInfo.
 * Without force, reload writes nothing when all three already match. reload is synchronized, but
 * the public fields are read without a lock.
 */
package com.lemon.faceu.common.compatibility;

/**
 * The preview aspect settings derived from the camera compatibility values; reload() refreshes
 * them after CompatConfig has applied a new config string.
 */
public final class AspectFitCalculator {
    public static final Config config = new Config();

    private AspectFitCalculator() {
    }

    /**
     * Extends ConfigGroup; only the three fields below are filled by reload.
     */
    public static class Config extends ConfigGroup {
        public int previewMode;
        public boolean directionCW;
        public int twelveDegree;
    }

    public static synchronized void reload(boolean force) {
        if (!force && config.previewMode == CompatConfig.cameraInfo.previewMode
                && config.directionCW == CompatConfig.cameraInfo.mDirectionCW
                && config.twelveDegree == CompatConfig.cameraInfo.mTwelveDegree) {
            return;
        }
        config.previewMode = CompatConfig.cameraInfo.previewMode;
        config.directionCW = CompatConfig.cameraInfo.mDirectionCW;
        config.twelveDegree = CompatConfig.cameraInfo.mTwelveDegree;
    }
}
