package com.lemon.faceu.perf;

import android.os.SystemClock;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures named start-up steps: startTiming and endTiming with the same name log the time between
 * them.
 */
public class LaunchTimeTracker {
    private static final String TAG = "LaunchTimeTracker";
    private static final LaunchTimeTracker INSTANCE = new LaunchTimeTracker();

    private final Map<String, Long> starts = new HashMap<>();

    public static LaunchTimeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startTiming(String name) {
        // Starting a name again replaces its earlier start time.
        starts.put(name, SystemClock.elapsedRealtime());
    }

    /** Ends a step that was started; an unstarted name is ignored. */
    public synchronized void endTiming(String name) {
        // Removed on end, so a second endTiming for the same name logs nothing.
        Long start = starts.remove(name);
        if (start != null) {
            // elapsedRealtime is not moved by wall-clock changes.
            long ms = SystemClock.elapsedRealtime() - start;
            Logger.i(TAG, "%s: %d ms", name, ms);
        }
    }
}
