/*
 * Forwards an event id unchanged to StatsReporter.reportEvent, with no extra parameters.
 */
package com.draletro.beauty.report.stats;

import com.draletro.beauty.report.StatsReporter;

/**
 * Reports a plain event.
 */
public class StatsHelper {
    public static void track(String eventId) {
        StatsReporter.reportEvent(eventId);
    }
}
