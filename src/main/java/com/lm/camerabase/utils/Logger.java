package com.lm.camerabase.utils;

/**
 * Log sink that CameraLog and RemoteLog forward to; the app injects its own through CameraConfig.
 */
public interface Logger {
    void info(String tag, String format, Object... args);

    void warn(String tag, String format, Object... args);

    void warnWithThrowable(String tag, String message, Throwable tr);

    void error(String tag, String format, Object... args);

    void errorWithThrowable(String tag, String message, Throwable tr);

    void verbose(String tag, String format, Object... args);

    void debug(String tag, String format, Object... args);
}
