package com.lm.camerabase.config;

import com.lm.camerabase.common.Providers;

/**
 * Switches for camera features that depend on the device; each is read through a provider so the
 * app can decide late.
 */
public class CameraFeatures {
    /** Whether the alternate "zsd-mode" zero-shutter-lag keys may be tried; off unless the app turns it on. */
    public static Providers.BooleanProvider zslEnabled = new Providers.BooleanProvider() {
        @Override
        public Boolean get() {
            // Fixed off here; the field is not final, so the app can swap in its own provider.
            return false;
        }
    };
}
