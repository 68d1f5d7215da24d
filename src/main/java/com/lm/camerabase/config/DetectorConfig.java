package com.lm.camerabase.config;

/**
 * Process-wide switch read by the direction detector; changing it affects every later reader.
 */
public class DetectorConfig {
    /** Whether the direction detector is fixed to portrait (true) or follows the sensor (false). */
    public static boolean DIRECTION_DETECTOR_CONFIG = false;
}
