/*
 * Implementations get the format and its arguments unformatted and decide how to combine them.
 * debug and error also take a throwable with a plain message.
 */
package com.lm.camerabase.utils;

/**
 * Log sink that CameraLog and RemoteLog forward to; the app injects its own through CameraConfig.
 */
public interface Logger {
    void verbose(String tag, String format, Object... args);

    void info(String tag, String format, Object... args);

    void warn(String tag, String format, Object... args);

    void debug(String tag, String format, Object... args);

    /** A message with the throwable behind it, logged as a warning. */
    void debug(String tag, String message, Throwable tr);

    void error(String tag, String format, Object... args);

    void error(String tag, String message, Throwable tr);
}
