package com.lemon.faceu.common.timing;

import java.util.HashMap;

/**
 * Provides begin, mark and end hooks for launch timing flags; all three bodies are empty, so these
 * calls record and log nothing.
 */
public class LaunchTimeLog {
    private static final String TAG = "LaunchTimeLog";
    private static final HashMap<String, Long> cacheMap = new HashMap<>(12);
    private static final String SEPARATOR = "======";

    public static void logBegin(String flag) {
    }

    public static void logMark(String flag) {
    }

    public static void logEnd(String flag) {
    }
}
