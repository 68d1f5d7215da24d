package com.lemon.faceu.sdk.utils;

import com.lemon.faceu.common.config.StoragePaths;

import java.util.Locale;

/**
 * The app's logger. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error; lines below the set
 * level are dropped. A message with arguments is formatted with String.format; a Throwable as
 * the last argument is printed with its stack trace. Lines go to logcat; with logcat output off
 * they are held and appended as plain text to Fu_<yyyyMMdd>.xlog in StoragePaths.logDir (a name
 * that LogZipper zips and BackgroundTask prunes by its day).
 */
public class Logger {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private static volatile int logLevel = LEVEL_INFO;
    private static volatile boolean logcatEnabled = true;
    private static final StringBuilder held = new StringBuilder();

    protected Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void setLogcat(boolean enabled) {
        logcatEnabled = enabled;
    }

    /** Writes the held lines to the log file. */
    public static void flush() {
        flush(false);
    }

    public static void flush(boolean sync) {
        System.out.flush();
        System.err.flush();
        synchronized (held) {
            if (held.length() == 0) {
                return;
            }
            String day = new java.text.SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date());
            try (java.io.Writer out = new java.io.FileWriter(StoragePaths.logDir + "/Fu_" + day + ".xlog", true)) {
                out.write(held.toString());
            } catch (java.io.IOException e) {
                android.util.Log.w("Logger", "log file not written", e);
            }
            held.setLength(0);
        }
    }

    static String format(String fmt, Object... args) {
        if (fmt == null) {
            fmt = "null";
        }
        Throwable t = null;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        String msg = fmt;
        if (args != null && args.length > 0) {
            try {
                msg = String.format(Locale.US, fmt, args);
            } catch (RuntimeException e) {
                StringBuilder sb = new StringBuilder(fmt);
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                msg = sb.toString();
            }
        }
        if (t != null) {
            msg = msg + '\n' + android.util.Log.getStackTraceString(t);
        }
        return msg;
    }

    static void print(int level, String tag, String fmt, Object... args) {
        if (level < logLevel) {
            return;
        }
        if (!logcatEnabled) {
            String line = String.format(Locale.US, "%tF %<tT.%<tL %c/%s: %s%n", System.currentTimeMillis(), "VDIWE".charAt(level), tag, format(fmt, args));
            synchronized (held) {
                held.append(line);
                if (held.length() > 8192) {
                    flush(true);
                }
            }
            return;
        }
        int priority;
        switch (level) {
            case LEVEL_VERBOSE: priority = android.util.Log.VERBOSE; break;
            case LEVEL_DEBUG: priority = android.util.Log.DEBUG; break;
            case LEVEL_INFO: priority = android.util.Log.INFO; break;
            case LEVEL_WARN: priority = android.util.Log.WARN; break;
            default: priority = android.util.Log.ERROR; break;
        }
        android.util.Log.println(priority, tag == null ? "null" : tag, format(fmt, args));
    }

    public static void v(String tag, String fmt, Object... args) { print(LEVEL_VERBOSE, tag, fmt, args); }
    public static void verbose(String tag, String fmt, Object... args) { print(LEVEL_VERBOSE, tag, fmt, args); }
    public static void trace(String tag, String fmt, Object... args) { print(LEVEL_VERBOSE, tag, fmt, args); }

    public static void d(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void debug(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void debugFormat(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void debugf(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void log(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void logf(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void logFormat(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void logFormatted(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void formatLog(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void printf(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void b(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }
    public static void c(String tag, String fmt, Object... args) { print(LEVEL_DEBUG, tag, fmt, args); }

    public static void i(String tag, String fmt, Object... args) { print(LEVEL_INFO, tag, fmt, args); }
    public static void info(String tag, String fmt, Object... args) { print(LEVEL_INFO, tag, fmt, args); }
    public static void infoFormat(String tag, String fmt, Object... args) { print(LEVEL_INFO, tag, fmt, args); }
    public static void infof(String tag, String fmt, Object... args) { print(LEVEL_INFO, tag, fmt, args); }
    public static void iFormat(String tag, String fmt, Object... args) { print(LEVEL_INFO, tag, fmt, args); }

    public static void w(String tag, String fmt, Object... args) { print(LEVEL_WARN, tag, fmt, args); }
    public static void warn(String tag, String fmt, Object... args) { print(LEVEL_WARN, tag, fmt, args); }

    public static void e(String tag, String fmt, Object... args) { print(LEVEL_ERROR, tag, fmt, args); }
    public static void error(String tag, String fmt, Object... args) { print(LEVEL_ERROR, tag, fmt, args); }

    public static void logException(String tag, Throwable t) { print(LEVEL_ERROR, tag, "exception", t); }
    public static void logThrowable(String tag, Throwable t) { print(LEVEL_ERROR, tag, "throwable", t); }
}
