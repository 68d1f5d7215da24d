package com.lemon.faceu.common.trace;

/**
 * Wall-clock times (ms) of start-up steps, for the launch-time report.
 */
public final class LaunchTimeRecord {
    /**
     * Plain statics with no synchronisation; each stays 0 until set.
     */
    public static long loadingCreateTime;
    public static long goMainTime;

    private LaunchTimeRecord() {
    }
}
