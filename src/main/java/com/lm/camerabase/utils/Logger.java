package com.lm.camerabase.utils;

/**
 * Log sink that CameraLog and RemoteLog forward to; the app injects its own through CameraConfig.
 */
public interface Logger {
    void verbose(String tag, String format, Object... args);

    void info(String tag, String format, Object... args);

    void warn(String tag, String format, Object... args);

    void d(String tag, String format, Object... args);

    /** A message with the throwable behind it, logged as a warning. */
    void d(String tag, String message, Throwable tr);

    void e(String tag, String format, Object... args);

    /**
     * A Throwable third argument selects this overload; anything else goes to the vararg form.
     */
    void e(String tag, String message, Throwable tr);
}
