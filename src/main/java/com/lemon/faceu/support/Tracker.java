/*
 * Contract for recording performance data. It covers named events, durations and values, paired
 * start and end calls for stages and events, a flush, and configuration through a ConfigBuilder.
 */
package com.lemon.faceu.support;

import android.support.annotation.NonNull;

public interface Tracker {

    void logEvent(@NonNull String event, @NonNull String partName);
    void flush();

    void setConfig(ConfigBuilder config);

    void recordDuration(long duration);
    void recordValue(long value, boolean isImportant);

    void onStageStart(@NonNull String stageName);
    void onStageEnd(@NonNull String stagName);

    void onEventStart(@NonNull String eventName);
    void onEventEnd(@NonNull String eventName);

}
