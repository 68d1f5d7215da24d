package com.lemon.faceu.sdk.utils;

/**
 * The same logger as Logger (its static methods are reached through this name too), plus the
 * switch for writing to logcat.
 */
public class Log extends Logger {
    private Log() {
    }

    public static void setLogcatEnabled(boolean enabled) {
        setLogcat(enabled);
    }
}
