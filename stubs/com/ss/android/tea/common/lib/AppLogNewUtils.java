// Stand-in for the analytics SDK (not served): events are kept in a small in-memory log instead of
// being uploaded.
package com.ss.android.tea.common.lib;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLogNewUtils {
    private static final int MAX_EVENTS = 200;
    private static final List<String> events = new ArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.remove(0);
            }
            events.add(event + " " + params);
        }
    }
}
