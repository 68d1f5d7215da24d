/*
 * Implements Tracker with every method ignoring its arguments, so callers can hold a Tracker that
 * never records anything. The single instance comes from getInstance and is created when
 * InstanceHolder is first loaded.
 */
package com.lemon.faceu.support;

import android.support.annotation.NonNull;

public class NullTracker implements Tracker {

    /**
     * A private constructor keeps INSTANCE the only object of this class.
     */
    private NullTracker() {}

    public static Tracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void logEvent(@NonNull String event, @NonNull String partName) {
        // No-op
    }

    @Override
    public void flush() {
        // No-op
    }

    @Override
    public void setConfig(ConfigBuilder config) {
        // No-op
    }

    @Override
    public void recordDuration(long duration) {
        // No-op
    }

    @Override
    public void recordValue(long value, boolean isImportant) {
        // No-op
    }

    @Override
    public void onStageStart(@NonNull String stageName) {
        // No-op
    }

    @Override
    public void onStageEnd(@NonNull String stageName) {
        // No-op
    }

    @Override
    public void onEventStart(@NonNull String eventName) {
        // No-op
    }

    @Override
    public void onEventEnd(@NonNull String eventName) {
        // No-op
    }

    /**
     * JVM class initialisation is thread-safe and happens on the first getInstance call, so the
     * singleton needs no explicit locking.
     */
    static class InstanceHolder {
        static final NullTracker INSTANCE = new NullTracker();
    }

}
