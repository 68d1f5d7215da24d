package com.lm.camerabase.config;

public class FeatureConfig {
    /**
     * Public mutable flag. It starts true, and every holder of the shared instance sees any
     * change.
     */
    public boolean extraEnabled = true;
    /** When set, detection runs only on frames that a free slot has rendered. */
    public boolean dropEmptyFrame = false;
}
