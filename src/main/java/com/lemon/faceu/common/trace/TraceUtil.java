package com.lemon.faceu.common.trace;

/**
 * Marks a section in the system trace (same as TraceLog).
 */
public final class TraceUtil {
    private TraceUtil() {
    }

    /**
     * Forwards to TraceLog, so begin and end must pair on one thread.
     */
    public static void beginTrace(String section) {
        TraceLog.begin(section);
    }

    public static void endTrace(String section) {
        TraceLog.end(section);
    }
}
