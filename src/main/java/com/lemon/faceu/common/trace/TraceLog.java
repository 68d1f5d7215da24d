package com.lemon.faceu.common.trace;

import android.os.Trace;

/**
 * Marks a section in the system trace (begin and end must pair up on one thread).
 */
public final class TraceLog {
    private TraceLog() {
    }

    public static void begin(String section) {
        Trace.beginSection(section);
    }

    public static void end(String section) {
        // Closes the most recently begun section on this thread, so ends must nest in reverse
        // order of begins.
        Trace.endSection();
    }
}
