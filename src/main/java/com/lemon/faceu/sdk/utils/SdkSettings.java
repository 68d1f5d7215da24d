package com.lemon.faceu.sdk.utils;

/**
 * Switches the server config hands to the sdk at start (config key 20162).
 */
public final class SdkSettings {
    /**
     * Volatile so a write from any thread is seen by readers on other threads.
     */
    public static volatile int configFlag = 1;

    private SdkSettings() {
    }
}
