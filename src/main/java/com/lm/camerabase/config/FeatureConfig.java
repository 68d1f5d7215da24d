package com.lm.camerabase.config;

public class FeatureConfig {
    /**
     * Public mutable flag. It starts true, and every holder of the shared instance sees any
     * change.
     */
    public boolean extraEnabled = true;
}
