/*
 * Collects per-type frame intervals between start and stop. On stop, it writes each type's tracked
 * statistics, plus ratios between every ordered pair of types, into the JSON object given to
 * start. A process-wide singleton holds one FrameStatistics per type, and onFrame feeds it the
 * wall-clock gap since that type's previous frame. start throws while a run is enabled, so it must
 * come first or after a stop, which is why restart stops first. A run also ends by itself when a
 * frame arrives more than 30 minutes after the run's first frame.
 */
package com.lemon.faceu.plugin.camera.fps;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FrameReporter {
    private static final boolean IS_DEBUG = false;
    private static final boolean IS_TRACE = false;

    private final static String TAG = "FrameReporter";

    private static volatile FrameReporter instance = null;

    private final static int REPORT_TIMEOUT_MS = 30 * 60 * 1000; // 30 minutes.
    private static final String PREFIX_DASH = "-";
    private static final String RELATIVE_RATE_PREFIX = "relative_rate";
    private static final String RELATIVE_NEAR_CHANGE_ABS_PREFIX = "relative_near_change_abs";
    private static final String RELATIVE_WHOLE_CHANGE_ABS_PREFIX = "relative_whole_change_abs";
    private final static String FRAME_RATE_DETAILS_KEY = "frame_rate_details";
    // Orders entries by key string so logMap prints them in a stable alphabetical order.
    private static Comparator<Map.Entry<String, Object>> KEY_COMPARATOR = new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
            return o1.getKey().compareTo(o2.getKey());
        }
    };

    private final HashMap<String, FrameStatistics> frameStatsByType = new HashMap<>();
    // Written together with seenTypes, so every type in seenTypes has an entry here and the
    // unboxing in onFrame cannot meet null.
    private final HashMap<String, Long> lastFrameTimeByType = new HashMap<>();
    // Types that have had a frame since the last stop; the first frame of a type has no earlier
    // time to measure a gap from.
    private final HashSet<String> seenTypes = new HashSet<>();

    // Destination for the results; flushToJson sets it to null after writing.
    private JSONObject reportJson;
    private boolean enabled = false;
    // Wall-clock time of the run's first frame of any type, or -1 before it; the 30-minute timeout
    // is measured from it.
    private long mStartTime = -1;

    /*
     * Public methods
     */

    public static FrameReporter getInstance() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the locked test stops two threads that both saw null from each creating one. The
        // volatile field makes the published reference safe to read without the lock.
        if ((instance == null)) {
            synchronized (FrameReporter.class) {
                if (instance == null) {
                    instance = new FrameReporter();
                }
            }
        }

        return instance;
    }

    public synchronized void start(JSONObject json) {
        // A second start without a stop throws rather than replacing reportJson.
        if (enabled) {
            throw new RuntimeException();
        }

        reportJson = json;
        enabled = true;
    }

    public synchronized void stop() {
        if (!enabled) {
            return;
        }

        // Results are written before the maps are cleared, because addRelativeStats reads
        // frameStatsByType.
        addRelativeStats();

        enabled = false;
        mStartTime = -1;
        lastFrameTimeByType.clear();
        seenTypes.clear();
        frameStatsByType.clear();
    }

    /**
     * Restart.
     * @param json JSON to save statistics
     */
    public synchronized void restart(JSONObject json) {
        stop();
        start(json);
    }

    /**
     * When a frame happens.
     * @param type one of values in {@link com.lemon.faceu.plugin.camera.fps.FrameStatistics ALLOWED_TYPES}
     */
    public synchronized void onFrame(String type) {
        if (!enabled) {
            return;
        }

        long now = System.currentTimeMillis();

        // Get statistics data.
        FrameStatistics frameStatistics = frameStatsByType.get(type);
        if (frameStatistics == null) {
            frameStatistics = new FrameStatistics(type);
            frameStatsByType.put(type, frameStatistics);
        }

        // Start
        if (mStartTime < 0) {
            mStartTime = now;
        }

        // Record statistics.
        if (!seenTypes.contains(type)) {
            seenTypes.add(type);
            // The first frame of a type only sets the reference time; FrameStatistics.recordFrame
            // discards a zero interval.
            frameStatistics.recordFrame(0);
        } else {
            long lastTime = lastFrameTimeByType.get(type);
            // A wall clock that moved backwards is clamped to zero. A zero gap, such as two frames
            // in the same millisecond, is then dropped by recordFrame, though this frame still
            // becomes the new reference time.
            long delay = Math.max(now - lastTime, 0);
            frameStatistics.recordFrame(delay);
        }
        lastFrameTimeByType.put(type, now);

        // Check timeout.
        if (now - mStartTime > REPORT_TIMEOUT_MS) {
            // stop writes the results and disables the reporter, so later frames are ignored until
            // start is called again.
            stop();
        }
    }

    /*
     * Private methods
     */
    private void addRelativeStats() {
        HashMap<String, Object> relativeStatsMap = new HashMap<>();
        for (Map.Entry<String, FrameStatistics> entry : frameStatsByType.entrySet()) {
            String ownKey = entry.getKey();
            FrameStatistics ownValue = entry.getValue();

            HashMap<String, Object> valueMap = ownValue.toMap();
            // A type with no counted frames returns from the whole method, so nothing reaches the
            // JSON for this run; the frameCount check below does the same.
            if (valueMap == null) {
                return;
            }
            relativeStatsMap.putAll(valueMap);

            float relativeFrameRate;
            float relativeNearChangeAbs;
            float relativeWholeChangeAbs;
            for (Map.Entry<String, FrameStatistics> another : frameStatsByType.entrySet()) {
                if (another == entry) {
                    continue;
                }

                String anotherKey = another.getKey();
                FrameStatistics anotherValue = another.getValue();
                if (anotherValue.frameCount == 0) {
                    return;
                }

                // Every ordered pair is covered, so both preview_detect and detect_preview ratios
                // are written. For example, own type preview at 30 fps against detect at 15 fps
                // stores "2" under -relative_rate_preview_detect.
                relativeFrameRate = ownValue.frameRate / anotherValue.frameRate;
                String relativeRateKey = PREFIX_DASH + RELATIVE_RATE_PREFIX + "_" + ownKey + "_" + anotherKey;
                relativeStatsMap.put(relativeRateKey, FrameStatistics.DECIMAL_FORMAT.format(relativeFrameRate));

                // -1 marks a zero divisor. FrameStatistics objects here are built with the
                // one-argument constructor, which turns trend tracking off, so these averages stay
                // 0 and both change ratios come out as -1.
                relativeNearChangeAbs = ((anotherValue.nearChangeAbsAverageTime == 0) ? -1 :
                        ownValue.nearChangeAbsAverageTime / anotherValue.nearChangeAbsAverageTime);
                String relativeNearChangeAbsKey = PREFIX_DASH + RELATIVE_NEAR_CHANGE_ABS_PREFIX
                        + "_" + ownKey + "_" + anotherKey;
                relativeStatsMap.put(relativeNearChangeAbsKey, FrameStatistics.DECIMAL_FORMAT.format(relativeNearChangeAbs));

                relativeWholeChangeAbs = ((anotherValue.wholeChangeAbsAverageTime == 0) ? -1 :
                        ownValue.wholeChangeAbsAverageTime / anotherValue.wholeChangeAbsAverageTime);
                String relativeWholeChangeAbsKey = PREFIX_DASH + RELATIVE_WHOLE_CHANGE_ABS_PREFIX
                        + "_" + ownKey + "_" + anotherKey;
                relativeStatsMap.put(relativeWholeChangeAbsKey, FrameStatistics.DECIMAL_FORMAT.format(relativeWholeChangeAbs));

            }
        }

        flushToJson(relativeStatsMap);
    }

    private void flushToJson(HashMap<String, Object> relativeStatsMap) {
        // An empty map returns early and leaves reportJson set.
        if (relativeStatsMap.size() == 0) {
            return;
        }

        if (reportJson == null) {
            // Reached when start was given null or the object has already been flushed.
            throw new RuntimeException();
        }

        for (Map.Entry<String, Object> entry : relativeStatsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                reportJson.put(key, value);
            } catch (JSONException e) {
                throw new RuntimeException();
            }
        }

        // After this, another flush without a new start throws.
        reportJson = null;
    }

    private void logMap(HashMap<String, Object> map) {
        // Requires reportJson in the same way flushToJson does, although it only logs the map.
        if (reportJson == null) {
            throw new RuntimeException();
        }

        List<Map.Entry<String, Object>> entryList = new ArrayList<>();
        entryList.addAll(map.entrySet());
        Collections.sort(entryList, KEY_COMPARATOR);
        for (Map.Entry<String, Object> entry : entryList) {
            String key = entry.getKey();
            Object value = entry.getValue();
            Logger.i(TAG, key + ":" + value);
        }
        Logger.i(TAG, "*******************************");
    }
}
