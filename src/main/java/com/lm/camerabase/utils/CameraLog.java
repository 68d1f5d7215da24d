/*
 * Routes log calls to a pluggable Logger, and uses a Logcat-backed default when none has been
 * installed through setLogger. The "Formatted" variants build the message with String.format, then
 * delegate to the matching plain method. Debug output is dropped when DEBUG is false. The static
 * methods prepend TAG to the tag, and LogcatLogger prepends it again, so with the default logger a
 * tag "X" reaches Logcat as "FuCamera-FuCamera-X".
 */
package com.lm.camerabase.utils;

import android.util.Log;

public class CameraLog {
    private static final String TAG = "FuCamera-";
    /**
     * Public and mutable. It gates debugFormatted and debug here, and the verbose and debug
     * methods of LogcatLogger.
     */
    public static boolean DEBUG = true;

    /**
     * While this is null, every call falls back to defaultLogger. Passing null to setLogger
     * restores that fallback.
     */
    private static Logger logger;
    private static final Logger defaultLogger = new LogcatLogger();

    public static void setLogger(Logger loggger) {
        CameraLog.logger = loggger;
    }

    /**
     * Maps each Logger level onto the matching android.util.Log call. The Throwable form of debug
     * goes to Log.w, not Log.d.
     */
    static class LogcatLogger implements Logger {

        @Override
        public void info(String tag, String format, Object... args){
            Log.i(TAG + tag, format(format, args));
        }

        @Override
        public void warn(String tag, String format, Object... args) {
            Log.w(TAG + tag, format(format, args));
        }

        @Override
        public void debug(String tag, String message, Throwable tr){
            Log.w(TAG + tag, message, tr);
        }

        @Override
        public void error(String tag, String format, Object... args) {
            Log.e(TAG + tag, format(format, args));
        }

        @Override
        public void error(String tag, String message, Throwable tr) {
            Log.e(TAG + tag, message, tr);
        }

        @Override
        public void verbose(String tag, String format, Object... args) {
            if (DEBUG) {
                Log.v(TAG + tag, format(format, args));
            }
        }

        @Override
        public void debug(String tag, String format, Object... args) {
            if (DEBUG) {
                Log.d(TAG + tag, format);
            }
        }
    }

    /**
     * Only runs String.format when arguments are present, so a message such as "100%" logged with
     * no args passes through unchanged instead of being parsed as a format.
     */
    private static String format(String format, Object... args) {
        if (args != null && args.length != 0) {
            return String.format(format, args);
        }
        return format;
    }

    /**
     * Unlike the private helper, String.format always runs here. A literal percent sign must
     * therefore be written "%%" even when no args are given.
     */
    public static void infoFormatted(String tag, String format, Object... args) {
        String message = String.format(format, args);
        info(tag, message);
    }

    public static void info(String tag, String format) {
        Logger loggerTemp = logger != null ? logger : defaultLogger;
        loggerTemp.info(TAG + tag, format);
    }

    public static void warn(String tag, String format) {
        Logger loggerTemp = logger != null ? logger : defaultLogger;
        loggerTemp.warn(TAG + tag, format);
    }

    public static void errorFormatted(String tag, String format, Object... args) {
        String message = String.format(format, args);
        error(tag, message);
    }

    public static void error(String tag, String format) {
        Logger loggerTemp = logger != null ? logger : defaultLogger;
        loggerTemp.error(TAG + tag, format);
    }

    /**
     * The throwable comes before the varargs, so a Throwable passed there is logged as an
     * exception, not used as a format argument.
     */
    public static void errorFormattedWithThrowable(String tag, String format, Throwable throwable, Object... args) {
        String message = String.format(format, args);
        errorWithThrowable(tag, message, throwable);
    }



    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        Logger loggerTemp = logger != null ? logger : defaultLogger;
        loggerTemp.error(TAG + tag, msg, throwable);
    }

    /**
     * The DEBUG check comes before String.format, so no formatting cost is paid when debug output
     * is off.
     */
    public static void debugFormatted(String tag, String format, Object... args) {
        if (DEBUG) {
            String message = String.format(format, args);
            debug(tag, message);
        }
    }

    public static void debug(String tag, String format) {
        if (DEBUG) {
            Logger loggerTemp = logger != null ? logger : defaultLogger;
            loggerTemp.debug(TAG + tag, format);
        }
    }
}
