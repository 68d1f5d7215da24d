/*
 * Base class for one report channel. Subclasses turn an event id plus a string map, an object map
 * or a JSON object into a send. The nested lifecycle interface lets a manager forward initialize,
 * start, stop and destroy. An immediate/deferred mode flag is also kept, and it starts as
 * deferred.
 */
package com.draletro.beauty.report;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各渠道统计上报接口
 *
 */

public abstract class AbstractReporter {

    public static final int MODE_IMMEDIATE = 10;
    public static final int MODE_DEFERRED = 11;
    private int reportMode = MODE_DEFERRED;

    protected int getReportMode() {
        return reportMode;
    }

    protected void setReportMode(int mode) {
        reportMode = mode;
    }

    protected abstract void sendEvent(String eventId, Map<String, String> map, int duration);

    /**
     * The default does nothing, so any channel that does not override this drops object-map
     * events.
     */
    protected void sendEventMap(String eventId, HashMap<String, Object> map) {
    }

    protected abstract void sendEventSimple(String eventId, Map<String, String> map);

    protected abstract void sendEventJson(String eventId, JSONObject json);


    public interface ReportLifecycle {
        void initialize(Context context);
        void onStart(Context context);
        void onStop();
        void onDestroy();
    }
}
