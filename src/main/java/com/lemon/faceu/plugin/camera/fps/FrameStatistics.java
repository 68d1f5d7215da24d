/*
 * Accumulates statistics over a stream of frame intervals in milliseconds for one of three frame
 * types, then exports a chosen subset as a map with type-prefixed keys. recordFrame skips zero
 * intervals and stores the first two nonzero intervals aside. It folds every later interval into
 * running totals, the average, the frame rate, the extremes and a bit flag for where the extremes
 * sit. With trackTrend set, it also measures change against the previous interval (near) and
 * against the running average (whole). toMap reads these public fields afterwards, filtered
 * through TRACKED_KEYS and formatted with DECIMAL_FORMAT.
 */
package com.lemon.faceu.plugin.camera.fps;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class FrameStatistics {
    private static final boolean IS_DEBUG = false;
    private static final boolean IS_TRACE = false;

    /**
     * The constructor rejects any type outside this list with IllegalArgumentException.
     */
    private static final List ALLOWED_TYPES = Arrays.asList("preview", "detect", "render");
    /**
     * recordFrame ignores frames whose type is not listed here. The list holds the same three
     * types as ALLOWED_TYPES, so every instance that can be constructed also records.
     */
    private static List<String> RECORDABLE_TYPES = Arrays.asList("preview", "detect", "render");

    private final static String BASE_FRAME_COUNT = "base_frame_count";
    private final static String BASE_FRAME_RATE = "base_frame_rate";
    private final static String BASE_FRAME_FIRST_TIME = "base_frame_first_time";
    private final static String BASE_FRAME_SECOND_TIME = "base_frame_second_time";
    private final static String BASE_FRAME_THIRD_TIME = "base_frame_third_time";

    private final static String BASE_AVAILABLE_COUNT = "base_available_count";
    private final static String BASE_AVERAGE_TIME = "base_average_time";
    private final static String BASE_TOTAL_TIME = "base_total_time";

    private final static String BASE_MAX_TIME = "base_max_time";
    private final static String BASE_MAX_TIME_INDEX = "base_max_time_index";
    private final static String BASE_MAX_TIME_FRACTION = "base_max_time_fraction";

    private final static String BASE_MIN_TIME = "base_min_time";
    private final static String BASE_MIN_TIME_INDEX = "base_min_time_index";
    private final static String BASE_MIN_TIME_FRACTION = "base_min_time_fraction";

    private final static String BASE_MAX_MIN_FLAG = "base_max_min_flag";

    private final static String TREND_NEAR_RISE_TOTAL_TIME = "trend_near_rise_total_time";
    private final static String TREND_NEAR_RISE_AVERAGE_TIME = "trend_near_rise_average_time";
    private final static String TREND_NEAR_RISE_FRACTION = "trend_near_rise_fraction";
    private final static String TREND_NEAR_RISE_COUNT = "trend_near_rise_count";

    private final static String TREND_NEAR_DROP_TOTAL_TIME = "trend_near_drop_total_time";
    private final static String TREND_NEAR_DROP_AVERAGE_TIME = "trend_near_drop_average_time";
    private final static String TREND_NEAR_DROP_FRACTION = "trend_near_drop_fraction";
    private final static String TREND_NEAR_DROP_COUNT = "trend_near_drop_count";

    private final static String TREND_NEAR_CHANGE_COUNT = "trend_near_change_count";
    private final static String TREND_NEAR_CHANGE_TOTAL_TIME = "trend_near_change_total_time";
    private final static String TREND_NEAR_CHANGE_AVERAGE_TIME = "trend_near_change_average_time";
    private final static String TREND_NEAR_CHANGE_FRACTION = "trend_near_change_fraction";

    private final static String TREND_NEAR_CHANGE_ABS_TOTAL_TIME = "trend_near_change_abs_total_time";
    private final static String TREND_NEAR_CHANGE_ABS_AVERAGE_TIME = "trend_near_change_abs_average_time";
    private final static String TREND_NEAR_CHANGE_ABS_FRACTION = "trend_near_change_abs_fraction";

    private final static String TREND_NEAR_TREND_CHANGE_COUNT = "trend_near_trend_change_count";
    private final static String TREND_NEAR_AVERAGE_TREND = "trend_near_average_trend";

    private final static String TREND_WHOLE_RISE_TOTAL_TIME = "trend_whole_rise_total_time";
    private final static String TREND_WHOLE_RISE_AVERAGE_TIME = "trend_whole_rise_average_time";
    private final static String TREND_WHOLE_RISE_FRACTION = "trend_whole_rise_fraction";
    private final static String TREND_WHOLE_RISE_COUNT = "trend_whole_rise_count";

    private final static String TREND_WHOLE_DROP_TOTAL_TIME = "trend_whole_drop_total_time";
    private final static String TREND_WHOLE_DROP_AVERAGE_TIME = "trend_whole_drop_average_time";
    private final static String TREND_WHOLE_DROP_FRACTION = "trend_whole_drop_fraction";
    private final static String TREND_WHOLE_DROP_COUNT = "trend_whole_drop_count";

    private final static String TREND_WHOLE_CHANGE_COUNT = "trend_whole_change_count";
    private final static String TREND_WHOLE_CHANGE_TOTAL_TIME = "trend_whole_change_total_time";
    private final static String TREND_WHOLE_CHANGE_AVERAGE_TIME = "trend_whole_change_average_time";
    private final static String TREND_WHOLE_CHANGE_FRACTION = "trend_whole_change_fraction";

    private final static String TREND_WHOLE_CHANGE_ABS_TOTAL_TIME = "trend_whole_change_abs_total_time";
    private final static String TREND_WHOLE_CHANGE_ABS_AVERAGE_TIME = "trend_whole_change_abs_average_time";
    private final static String TREND_WHOLE_CHANGE_ABS_FRACTION = "trend_whole_change_abs_fraction";

    private final static String TREND_WHOLE_TREND_CHANGE_COUNT = "trend_whole_trend_change_count";
    private final static String TREND_WHOLE_AVERAGE_TREND = "trend_whole_average_trend";

    /**
     * Only these keys reach toMap's output, and every other key passed to putIfTracked is dropped.
     * Of the trend keys, only the near and whole absolute averages and fractions appear, and only
     * when trackTrend is set.
     */
    private static List<String> TRACKED_KEYS = Arrays.asList(
            BASE_FRAME_FIRST_TIME,
            BASE_AVERAGE_TIME, BASE_MAX_TIME, BASE_MAX_TIME_FRACTION,
            BASE_MIN_TIME, BASE_MIN_TIME_FRACTION,
            TREND_NEAR_CHANGE_ABS_AVERAGE_TIME, TREND_NEAR_CHANGE_ABS_FRACTION,
            TREND_WHOLE_CHANGE_ABS_AVERAGE_TIME, TREND_WHOLE_CHANGE_ABS_FRACTION);

    /**
     * Values held by nearTrend, wholeTrend and their average-trend fields; toMap exports them as
     * plain ints.
     */
    private final static int TREND_FLAT = 0;
    private final static int TREND_RISE = 1;
    private final static int TREND_DROP = 2;

    /**
     * Bits of maxMinFlag, and they can combine: 0x5 means the max equals the first interval's
     * value and the latest interval is the max.
     */
    private final static int FLAG_FIRST_IS_MAX = 0x1;
    private final static int FLAG_FIRST_IS_MIN = 0x2;
    private final static int FLAG_LATEST_IS_MAX = 0x4;
    private final static int FLAG_LATEST_IS_MIN = 0x8;

    /**
     * At most two decimals, with trailing zeros dropped: 33.333 formats as "33.33" and 2.0 as "2".
     * FrameReporter also uses it for its ratio values.
     */
    public final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    public final static String TYPE_PREVIEW = "preview";
    public final static String DETECT_TYPE = "detect";
    public final static String RENDER_TYPE = "render";

    public final String type;
    /**
     * Set to true only through the two-argument constructor; the one-argument constructor passes
     * false.
     */
    public final boolean trackTrend;

    // base statistics
    public long totalTime = 0;
    /**
     * Mean of the counted intervals, which run from the third nonzero one onward; firstTime and
     * secondTime are never included.
     */
    public float averageTime = 0;
    /**
     * 1000 divided by averageTime, which gives frames per second; it stays 0 until a third nonzero
     * interval arrives.
     */
    public float frameRate = 0;

    /**
     * Intervals folded into the totals. frameCount counts every nonzero interval, so past two,
     * availableCount equals frameCount minus 2.
     */
    public long availableCount = 0;
    public long frameCount = 0;
    public long previousTime = 0;
    public long firstTime = 0;
    public long secondTime = 0;
    public long thirdTime = 0;

    /**
     * Starts at Long.MIN_VALUE so the first counted interval becomes the max. toMap exports this
     * starting value if fewer than three nonzero intervals were recorded, and minTime does the
     * same with Long.MAX_VALUE.
     */
    public long maxTime = Long.MIN_VALUE;
    /**
     * Zero-based position among the counted intervals, so index 0 is the third nonzero interval
     * overall.
     */
    public long maxTimeIndex = -1;
    public float maxTimeFraction = 0;

    public long minTime = Long.MAX_VALUE;
    public long minTimeIndex = -1;
    public float minTimeFraction = 0;

    /**
     * first bit: max is first frame.
     * second bit: min is first frame.
     * third bit: max is latest frame.
     * fourth bit: min is latest frame.
     */
    public long maxMinFlag = 0;

    // near trend
    public long nearRiseTotalTime;
    public float nearRiseAverageTime = 0;
    public float nearRiseFraction = 0;
    public long nearRiseCount = 0;

    /**
     * Sum of negative deltas, so it is zero or negative.
     */
    public long nearDropTotalTime;
    public float nearDropAverageTime = 0;
    public float nearDropFraction = 0;
    public long nearDropCount = 0;

    /**
     * Counts every nonzero near delta, rises and drops together.
     */
    public long nearChangeCount = 0;
    public long nearChangeTotalTime = 0;
    public float nearChangeAverageTime = 0;
    public float nearChangeFraction = 0;

    public long nearChangeAbsTotalTime = 0;
    public float nearChangeAbsAverageTime = 0;
    public float nearChangeAbsFraction = 0;

    /**
     * Direction of the latest near delta; a zero delta resets it to flat.
     */
    public int nearTrend = TREND_FLAT;
    public int nearAverageTrend = TREND_FLAT;
    /**
     * Counts each switch of nearTrend into rise or drop, including the first nonzero delta,
     * because nearTrend starts flat. A flat step between two rises makes the second rise count
     * again.
     */
    public long nearTrendChangeCount = 0;

    // whole trend
    public long wholeRiseTotalTime;
    public float wholeRiseAverageTime = 0;
    public long wholeRiseCount = 0;
    public float wholeRiseFraction = 0;

    /**
     * Holds negative values; as a long it keeps only the truncated sums of the float deltas.
     */
    public long wholeDropTotalTime;
    public float wholeDropAverageTime = 0;
    public float wholeDropFraction = 0;
    public long wholeDropCount = 0;

    public long wholeChangeCount = 0;
    public long wholeChangeTotalTime = 0;
    public float wholeChangeAverageTime = 0;
    public float wholeChangeFraction = 0;

    public long wholeChangeAbsTotalTime = 0;
    public float wholeChangeAbsAverageTime = 0;
    public float wholeChangeAbsFraction = 0;

    public int wholeTrend = TREND_FLAT;
    public int wholeAverageTrend = TREND_FLAT;
    public long wholeTrendChangeCount = 0;

    /*
     * Constructor
     */

    public FrameStatistics(String type, boolean trackTrend) {
        // The list is raw, so contains compares by equals against any object.
        if (!ALLOWED_TYPES.contains(type)) {
            throw new IllegalArgumentException();
        }

        this.type = type;
        this.trackTrend = trackTrend;
    }

    public FrameStatistics(String type) {
        // Trend tracking is off for this form, so every trend field stays at its initial value.
        this(type, false);
    }

    /*
     * Public methods
     */

    /**
     * Record a frame.
     * @param time Frame time in millisecond.
     */
    public void recordFrame(long time) {
        // Checked before the argument, so an unlisted type never throws here even for a negative
        // time.
        if (!RECORDABLE_TYPES.contains(this.type)) {
            return;
        }

        // A negative interval throws, and a zero interval is skipped without being counted, which
        // is how FrameReporter's first frame of each type is discarded.
        if (time < 0) {
            throw new IllegalArgumentException();
        } else if (time == 0) {
            return;
        }

        ++frameCount;
        // The first two nonzero intervals are stored but left out of every total, average, extreme
        // and trend.
        if (frameCount < 3) {
            if (frameCount == 1) {
                firstTime = time;
            } else if (frameCount == 2) {
                secondTime = time;
            }
            return;
        }

        // availableCount is still 0 only on the third nonzero interval, so thirdTime equals the
        // first counted value.
        if (availableCount == 0) { // first frame that enters the statistics
            thirdTime = time;
        }

        totalTime += time;
        // availableCount is incremented at the end of the method, so the +1 counts this interval.
        // For counted intervals 40 then 20, totalTime becomes 60, averageTime 30 and frameRate
        // 33.33.
        averageTime = (float) totalTime / (availableCount + 1);
        frameRate = 1000f / averageTime;

        if (time > maxTime) {
            // The comparison is strict, so a tie keeps the earlier index.
            maxTime = time;
            maxTimeIndex = availableCount;
        }
        // Recomputed on every call, because the average moves even when the max stays; a max of 40
        // over an average of 30 gives 1.33.
        maxTimeFraction = maxTime / averageTime;

        // first is max
        if (maxTime == firstTime) {
            // firstTime never enters maxTime, so this bit means some counted interval equals the
            // first interval's value. Like every flag bit, it is set or cleared afresh on each
            // call.
            maxMinFlag = maxMinFlag | FLAG_FIRST_IS_MAX;
        } else {
            maxMinFlag = maxMinFlag & (~FLAG_FIRST_IS_MAX);
        }

        // latest is max
        if (maxTime == time) {
            // Set when this interval is a new max or ties the old one, and cleared once a smaller
            // interval follows.
            maxMinFlag = maxMinFlag | FLAG_LATEST_IS_MAX;
        } else {
            maxMinFlag = maxMinFlag & (~FLAG_LATEST_IS_MAX);
        }

        if (time < minTime) {
            // The comparison is strict, so a tie keeps the earlier index.
            minTime = time;
            minTimeIndex = availableCount;
        }
        minTimeFraction = minTime / averageTime;

        // first is min
        if (minTime == firstTime) {
            maxMinFlag = maxMinFlag | FLAG_FIRST_IS_MIN;
        } else {
            maxMinFlag = maxMinFlag & (~FLAG_FIRST_IS_MIN);
        }

        // latest is min
        if (minTime == time) {
            maxMinFlag = maxMinFlag | FLAG_LATEST_IS_MIN;
        } else {
            maxMinFlag = maxMinFlag & (~FLAG_LATEST_IS_MIN);
        }

        // Trends start from the second counted interval, because the first has no previousTime to
        // compare with.
        if (trackTrend && availableCount != 0) {
            // If the previous interval was 30 and this one is 40, that is a rise of 10; a
            // following 25 is a drop of -15. nearChangeCount is then 2, nearChangeTotalTime -5
            // with an average of -2.5, and nearChangeAbsTotalTime 25 with an average of 12.5.
            long nearDeltaTime = time - previousTime;
            if (nearDeltaTime != 0) {
                // near change.
                if (nearDeltaTime > 0) { // rise
                    nearRiseTotalTime += nearDeltaTime;
                    ++nearRiseCount;
                    nearRiseAverageTime = (float) nearRiseTotalTime / nearRiseCount;
                    nearRiseFraction = nearRiseAverageTime / averageTime;

                    if (nearTrend != TREND_RISE) {
                        nearTrend = TREND_RISE;
                        ++nearTrendChangeCount;
                    }
                } else { // drop
                    nearDropTotalTime += nearDeltaTime;
                    ++nearDropCount;
                    nearDropAverageTime = (float) nearDropTotalTime / nearDropCount;
                    nearDropFraction = nearDropAverageTime / averageTime;

                    if (nearTrend != TREND_DROP) {
                        nearTrend = TREND_DROP;
                        ++nearTrendChangeCount;
                    }
                }

                // Rise wins only if rises are both more frequent and larger in total magnitude,
                // and drop needs both the other way round. Any mixed or tied case counts as flat.
                if (nearRiseCount > nearDropCount && nearRiseTotalTime > Math.abs(nearDropTotalTime)) {
                    nearAverageTrend = TREND_RISE;
                } else if (nearRiseCount < nearDropCount && nearRiseTotalTime < Math.abs(nearDropTotalTime)) {
                    nearAverageTrend = TREND_DROP;
                } else {
                    nearAverageTrend = TREND_FLAT;
                }

                ++nearChangeCount;
                // Net signed change, because nearDropTotalTime is negative.
                nearChangeTotalTime = nearRiseTotalTime + nearDropTotalTime;
                nearChangeAverageTime = (float) nearChangeTotalTime / nearChangeCount;
                nearChangeFraction = nearChangeAverageTime / averageTime;

                nearChangeAbsTotalTime = nearRiseTotalTime + Math.abs(nearDropTotalTime);
                nearChangeAbsAverageTime = (float) nearChangeAbsTotalTime / nearChangeCount;
                nearChangeAbsFraction = nearChangeAbsAverageTime / averageTime;
            } else {
                // Equal consecutive intervals change no counter except the direction.
                nearTrend = TREND_FLAT;
            }

            // averageTime already includes this interval, so this is the gap to the updated
            // average: for intervals 40 then 20, the second gives 20 - 30 = -10.
            float wholeDeltaTime = time - averageTime;
            if (wholeDeltaTime != 0) {
                // whole change
                if (wholeDeltaTime > 0) { // rise
                    // The compound assignment casts the float sum back to long, truncating toward
                    // zero, so 0 + 3.7 stores 3.
                    wholeRiseTotalTime += wholeDeltaTime;
                    ++wholeRiseCount;
                    // A long divided by a long is integer division before widening to float, so 7
                    // over 2 gives 3.0.
                    wholeRiseAverageTime = wholeRiseTotalTime / wholeRiseCount;
                    wholeRiseFraction = wholeRiseAverageTime / averageTime;

                    if (wholeTrend != TREND_RISE) {
                        wholeTrend = TREND_RISE;
                        ++wholeTrendChangeCount;
                    }
                } else { // drop
                    // The same truncation toward zero applies here: -3 plus -2.5 stores -5.
                    wholeDropTotalTime += wholeDeltaTime;
                    ++wholeDropCount;
                    wholeDropAverageTime = wholeDropTotalTime / wholeDropCount;
                    wholeDropFraction = wholeDropAverageTime / averageTime;

                    if (wholeTrend != TREND_DROP) {
                        wholeTrend = TREND_DROP;
                        ++wholeTrendChangeCount;
                    }
                }

                if (wholeRiseCount > wholeDropCount && wholeRiseTotalTime > Math.abs(wholeDropTotalTime)) {
                    wholeAverageTrend = TREND_RISE;
                } else if (wholeRiseCount < wholeDropCount && wholeRiseTotalTime < Math.abs(wholeDropTotalTime)) {
                    wholeAverageTrend = TREND_DROP;
                } else {
                    wholeAverageTrend = TREND_FLAT;
                }

                ++wholeChangeCount;
                wholeChangeTotalTime = wholeRiseTotalTime + wholeDropTotalTime;
                // Unlike the rise and drop averages, the cast makes this a float division.
                wholeChangeAverageTime = (float) wholeChangeTotalTime / wholeChangeCount;
                wholeChangeFraction = wholeChangeAverageTime / averageTime;

                // Rise sum plus the magnitude of the drop sum, both already truncated longs.
                wholeChangeAbsTotalTime = wholeRiseTotalTime + Math.abs(wholeDropTotalTime);
                wholeChangeAbsAverageTime = (float) wholeChangeAbsTotalTime / wholeChangeCount;
                wholeChangeAbsFraction = wholeChangeAbsAverageTime / averageTime;
            } else {
                wholeTrend = TREND_FLAT;
            }
        }

        // Advanced last, so during this call availableCount still equals this interval's index
        // among the counted ones.
        ++availableCount;
        previousTime = time;
    }

    public HashMap<String, Object> toMap() {
        // With no nonzero interval yet, this returns null, which makes
        // FrameReporter.addRelativeStats return without writing.
        if (frameCount == 0) {
            return null;
        }

        HashMap<String, Object> map = new HashMap<>();
        // Every value goes through putIfTracked, so with TRACKED_KEYS as listed the map holds at
        // most ten entries, such as preview_base_average_time. Floats arrive as strings from
        // DECIMAL_FORMAT, while counts and times stay as Long.
        putIfTracked(map, BASE_FRAME_COUNT, frameCount);
        putIfTracked(map, BASE_FRAME_RATE, DECIMAL_FORMAT.format(frameRate));
        putIfTracked(map, BASE_FRAME_FIRST_TIME, firstTime);
        putIfTracked(map, BASE_FRAME_SECOND_TIME, secondTime);
        putIfTracked(map, BASE_FRAME_THIRD_TIME, thirdTime);

        putIfTracked(map, BASE_AVAILABLE_COUNT, availableCount);
        putIfTracked(map, BASE_AVERAGE_TIME, DECIMAL_FORMAT.format(averageTime));
        putIfTracked(map, BASE_TOTAL_TIME, totalTime);

        putIfTracked(map, BASE_MAX_TIME, maxTime);
        putIfTracked(map, BASE_MAX_TIME_INDEX, maxTimeIndex);
        putIfTracked(map, BASE_MAX_TIME_FRACTION, DECIMAL_FORMAT.format(maxTimeFraction));

        putIfTracked(map, BASE_MIN_TIME, minTime);
        putIfTracked(map, BASE_MIN_TIME_INDEX, minTimeIndex);
        putIfTracked(map, BASE_MIN_TIME_FRACTION, DECIMAL_FORMAT.format(minTimeFraction));

        putIfTracked(map, BASE_MAX_MIN_FLAG, maxMinFlag);

        // Without trackTrend the four tracked trend keys are left out, leaving six entries.
        if (trackTrend) {
            putIfTracked(map, TREND_NEAR_RISE_TOTAL_TIME, nearRiseTotalTime);
            putIfTracked(map, TREND_NEAR_RISE_AVERAGE_TIME, DECIMAL_FORMAT.format(nearRiseAverageTime));
            putIfTracked(map, TREND_NEAR_RISE_FRACTION, DECIMAL_FORMAT.format(nearRiseFraction));
            putIfTracked(map, TREND_NEAR_RISE_COUNT, nearRiseCount);

            putIfTracked(map, TREND_NEAR_DROP_TOTAL_TIME, nearDropTotalTime);
            putIfTracked(map, TREND_NEAR_DROP_AVERAGE_TIME, DECIMAL_FORMAT.format(nearDropAverageTime));
            putIfTracked(map, TREND_NEAR_DROP_FRACTION, DECIMAL_FORMAT.format(nearDropFraction));
            putIfTracked(map, TREND_NEAR_DROP_COUNT, nearDropCount);

            putIfTracked(map, TREND_NEAR_CHANGE_COUNT, nearChangeCount);
            putIfTracked(map, TREND_NEAR_CHANGE_TOTAL_TIME, nearChangeTotalTime);
            putIfTracked(map, TREND_NEAR_CHANGE_AVERAGE_TIME, DECIMAL_FORMAT.format(nearChangeAverageTime));
            putIfTracked(map, TREND_NEAR_CHANGE_FRACTION, DECIMAL_FORMAT.format(nearChangeFraction));

            putIfTracked(map, TREND_NEAR_CHANGE_ABS_TOTAL_TIME, nearChangeAbsTotalTime);
            putIfTracked(map, TREND_NEAR_CHANGE_ABS_AVERAGE_TIME, DECIMAL_FORMAT.format(nearChangeAbsAverageTime));
            putIfTracked(map, TREND_NEAR_CHANGE_ABS_FRACTION, DECIMAL_FORMAT.format(nearChangeAbsFraction));
            putIfTracked(map, TREND_NEAR_TREND_CHANGE_COUNT, nearTrendChangeCount);
            putIfTracked(map, TREND_NEAR_AVERAGE_TREND, nearAverageTrend);

            putIfTracked(map, TREND_WHOLE_RISE_TOTAL_TIME, wholeRiseTotalTime);
            putIfTracked(map, TREND_WHOLE_RISE_AVERAGE_TIME, DECIMAL_FORMAT.format(wholeRiseAverageTime));
            putIfTracked(map, TREND_WHOLE_RISE_FRACTION, DECIMAL_FORMAT.format(wholeRiseFraction));
            putIfTracked(map, TREND_WHOLE_RISE_COUNT, wholeRiseCount);

            putIfTracked(map, TREND_WHOLE_DROP_TOTAL_TIME, wholeDropTotalTime);
            putIfTracked(map, TREND_WHOLE_DROP_AVERAGE_TIME, DECIMAL_FORMAT.format(wholeDropAverageTime));
            putIfTracked(map, TREND_WHOLE_DROP_FRACTION, DECIMAL_FORMAT.format(wholeDropFraction));
            putIfTracked(map, TREND_WHOLE_DROP_COUNT, wholeDropCount);

            putIfTracked(map, TREND_WHOLE_CHANGE_COUNT, wholeChangeCount);
            putIfTracked(map, TREND_WHOLE_CHANGE_TOTAL_TIME, wholeChangeTotalTime);
            putIfTracked(map, TREND_WHOLE_CHANGE_AVERAGE_TIME, DECIMAL_FORMAT.format(wholeChangeAverageTime));
            putIfTracked(map, TREND_WHOLE_CHANGE_FRACTION, DECIMAL_FORMAT.format(wholeChangeFraction));

            putIfTracked(map, TREND_WHOLE_CHANGE_ABS_TOTAL_TIME, wholeChangeAbsTotalTime);
            putIfTracked(map, TREND_WHOLE_CHANGE_ABS_AVERAGE_TIME, DECIMAL_FORMAT.format(wholeChangeAbsAverageTime));
            putIfTracked(map, TREND_WHOLE_CHANGE_ABS_FRACTION, DECIMAL_FORMAT.format(wholeChangeAbsFraction));
            putIfTracked(map, TREND_WHOLE_TREND_CHANGE_COUNT, wholeTrendChangeCount);
            putIfTracked(map, TREND_WHOLE_AVERAGE_TREND, wholeAverageTrend);
        }

        return map;
    }

    /*
     * Private methods
     */

    private void putIfTracked(HashMap<String, Object> map, String key, Object value) {
        // Filters on the unprefixed key; only keys that pass get the type prefix.
        if (!TRACKED_KEYS.contains(key)) {
            return;
        }
        map.put(prefixedKey(key), value);
    }

    private String prefixedKey(String key) {
        // Type detect with key base_min_time gives detect_base_min_time.
        return type + "_" + key;
    }
}
