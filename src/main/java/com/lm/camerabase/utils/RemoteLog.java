/*
 * Forwards remote log messages and exceptions to an optional Logger and RemoteErrorHandler, each
 * installed by its setter. There is no default: while either is null, the matching calls are
 * silently dropped. Every logging method prepends TAG to the caller's tag before forwarding.
 */
package com.lm.camerabase.utils;

public class RemoteLog {
    private static final String TAG = "FuCamRemoteLog-";
    private static Logger logger;
    /**
     * Used only by reportException. It is independent of logger, so exceptions can be reported
     * with no logger set.
     */
    private static RemoteErrorHandler errorHandler;

    public static void setLogger(Logger logger) {
        RemoteLog.logger = logger;
    }

    public static void setErrorHandler(RemoteErrorHandler errorHandler) {
        RemoteLog.errorHandler = errorHandler;
    }


    public static void debug(String tag, String format, Object... args) {
        if (logger != null) {
            logger.debug(TAG + tag, format, args);
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (logger != null) {
            logger.info(TAG + tag, format);
        }
    }

    public static void warn(String tag, String message, Object... args) {
        if (logger != null) {
            logger.warn(TAG + tag, message, args);
        }
    }

    /**
     * Uses the Logger.debug overload that takes a Throwable. The plain debug method passes varargs
     * and reaches the format overload instead.
     */
    public static void debugWithThrowable(String tag, String msg, Throwable throwable) {
        if (logger != null) {
            logger.debug(TAG + tag, msg, throwable);
        }
    }

    public static void error(String tag, String message, Object... args) {
        if (logger != null) {
            logger.error(TAG + tag, message, args);
        }
    }


    /**
     * Selects the Throwable overload of Logger.error, not the varargs one used by error.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (logger != null) {
            logger.error(TAG + tag, msg, throwable);
        }
    }


    public static void reportException(Throwable e) {
        if (errorHandler != null) {
            errorHandler.reportException(e);
        }
    }
}
