package com.lm.camerabase.config;

/**
 * Device switches for the render pipeline.
 */
public class DeviceConfig {
    /** Set for devices whose pixel-buffer-object read-back is broken; reads then use glReadPixels. */
    public static boolean pboDisabled = false;
}
