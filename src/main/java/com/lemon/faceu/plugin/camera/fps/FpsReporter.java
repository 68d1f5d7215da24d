/*
 * Collects camera performance numbers and sends them as one switch_effect stats event. Each
 * recordDuration or recordEffectValue call cancels pending work and restarts a timer: 3 s later
 * onStart opens a sampling window, recordSample accumulates FPS values during it, and 5 s after
 * that report merges the stored durations, camera facing, preview size and per-key sample
 * averages. The timer messages run on a low-priority handler thread. A count persisted in the
 * config store caps reports at 100 per 24-hour window.
 */
package com.lemon.faceu.plugin.camera.fps;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FpsReporter {

    private static final String TAG = "FpsReporter";

    private static FpsReporter instance;
    private static final String EVENT_NAME = "switch_effect";

    public static final String EYE_SHADOW_ID = "eye_shadow_id";
    public static final String EYEBROW_ID = "eyebrow_id";

    public static final String EYE_LINE_ID = "eye_line_id";

    public static final String FACIAL_ID = "facial_id";
    public static final String HAIR_DYE_ID = "hair_dye_id";
    public static final String LIPSTICK_ID = "lipstick_id";
    public static final String BLUSHER_ID = "blusher_id";

    public static final String SMOOTH_ID = "smooth_id";
    public static final String RESHAPE_ID = "reshape_id";
    public static final String FILTER_ID = "filter_id";
    public static final String STICKER_ID = "sticker_id";

    /**
     * Maps effect type ids to report keys for recordEffectValue; ids not listed, e.g. 43000, have
     * no key and are ignored.
     */
    private static final SparseArray<String> effectKeys = new SparseArray<>();

    static {
        effectKeys.put(1, SMOOTH_ID);
        effectKeys.put(40000, BLUSHER_ID);
        effectKeys.put(2, RESHAPE_ID);
        effectKeys.put(44000, EYEBROW_ID);
        effectKeys.put(48000, EYE_LINE_ID);
        effectKeys.put(47000, EYE_SHADOW_ID);
        effectKeys.put(46000, FACIAL_ID);
        effectKeys.put(49000, HAIR_DYE_ID);
        effectKeys.put(42000, LIPSTICK_ID);
        effectKeys.put(3, FILTER_ID);
    }

    public static final String FACE_COUNT = "face_count";
    public static final String RECOGNIZE_DURATION = "recognize_duration";
    public static final String YUV2RGBA_DURATION = "yuv2rgba_duration";

    /**
     * Lazily creates the instance without locking; the first call also starts the handler thread.
     */
    public static FpsReporter getInstance() {
        if (instance == null) {
            instance = new FpsReporter();
        }
        return instance;
    }

    /**
     * Length of the window in which at most maxRecordCount reports are sent.
     */
    private final long recordWindowMs = 24 * 3600 * 1000;
    private final int maxRecordCount = 100;

    private final int startDelayMs = 3000;
    private final int reportDelayMs = 5000;

    private long recordStartTime = 0;
    private int recordCount = 0;

    private HashSet<String> reportedKeys;

    private boolean frontCamera = false;
    private String previewSize;

    private static final int STATE_UNKNOWN = -1;
    // recording fps
    private static final int STATE_START = 0;
    // fps values reported
    private static final int STATE_REPORTED = 1;

    /**
     * Moves from UNKNOWN to START in onStart and from START to REPORTED in report; recordDuration
     * puts it back to UNKNOWN.
     */
    private int state = STATE_UNKNOWN;

    private ReporterHandler handler;

    private ConcurrentHashMap<String, Object> durations;

    private static class ReporterHandler extends Handler {

        final static int MSG_START = 0;
        final static int MSG_REPORT = 1;
        /**
         * Weak reference so a queued message does not keep the reporter reachable; messages
         * arriving after it is collected are dropped.
         */
        private WeakReference<FpsReporter> owner;

        ReporterHandler(FpsReporter reporter, Looper looper) {
            super(looper);
            this.owner = new WeakReference<>(reporter);
        }

        @Override
        public void handleMessage(Message msg) {
            FpsReporter reporter = owner.get();
            if (reporter == null) {
                return;
            }

            switch (msg.what) {
                case MSG_START:
                    reporter.onStart();
                    break;
                case MSG_REPORT:
                    reporter.report();
                    break;
            }
        }
    }

    private ConcurrentHashMap<String, FpsAverager> fpsSamples;

    private FpsReporter() {
        HandlerThread handlerThread = new HandlerThread("fps-reporter");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        handler = new ReporterHandler(this, handlerThread.getLooper());
        reportedKeys = new HashSet<>();
        // Must run after handler is assigned, because reset cancels the handler's pending
        // messages.
        reset();
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void reset() {
        this.durations = new ConcurrentHashMap<>();
        this.fpsSamples = new ConcurrentHashMap<>();

        handler.removeCallbacksAndMessages(null);
    }

    // report the duration, or the FPS value
    public void recordDuration(String key, long duration) {
        // Cancelling pending start and report messages means a burst of changes triggers one
        // measurement, 3 s after the last change.
        handler.removeCallbacksAndMessages(null);

        state = STATE_UNKNOWN;
        if (key != null) {
            durations.put(key, duration);
        }
        handler.sendEmptyMessageDelayed(ReporterHandler.MSG_START, startDelayMs);
    }

    // record fps values, to report average
    public void recordSample(String key, int sample) {
        // Samples count only between onStart and report; earlier or later ones are dropped.
        if (!(state == STATE_START && fpsSamples != null)) {
            return;
        }

        FpsAverager averager = fpsSamples.get(key);
        if (averager == null) {
            averager = new FpsAverager();
            fpsSamples.put(key, averager);
        }
        averager.addSample(sample);
    }

    private void onStart() {
        state = STATE_START;
        handler.removeCallbacksAndMessages(null);

        // Loads the persisted window start and count when either in-memory value is still zero; a
        // missing start time defaults to now.
        if (recordStartTime <= 0 || recordCount <= 0) {
            recordStartTime = AppCore.getInstance().getConfigStoreImpl().
                    getLong("sys_fps_start_record_time", System.currentTimeMillis());
            recordCount = AppCore.getInstance().getConfigStoreImpl().
                    getInt("sys_fps_record_count", 0);
        }

        // Once 24 hours have passed since the window began, a new window starts with a zero count.
        if (System.currentTimeMillis() - recordStartTime >= recordWindowMs) {
            recordStartTime = System.currentTimeMillis();
            recordCount = 0;
        }

        // After 100 reports in the current window no report is scheduled.
        if (System.currentTimeMillis() - recordStartTime >= recordWindowMs || recordCount >= maxRecordCount) {
            return;
        }

        // Discards samples taken before the window opened, so the averages cover only the 5 s
        // measurement period.
        fpsSamples.clear();
        handler.sendEmptyMessageDelayed(ReporterHandler.MSG_REPORT, reportDelayMs);
    }

    private void report() {
        state = STATE_REPORTED;
        handler.removeCallbacksAndMessages(null);
        if (durations.isEmpty()) {
            return;
        }

        if (previewSize == null) {
            return;
        }

        // Deduplicates by camera facing, preview size and the duration values in the map's
        // iteration order, e.g. front camera, size 1280x720 and durations 3 and 42 give
        // true_1280x720_[3, 42]; the same combination is reported only once while this instance
        // lives.
        String key = frontCamera + "_" + previewSize + "_" + durations.values().toString();
        if (reportedKeys.contains(key)) {
            return;
        }
        reportedKeys.add(key);

        HashMap<String, Object> reportMap = new HashMap<String, Object>(durations);
        reportMap.put("camera", frontCamera ? "front" : "rear");
        reportMap.put("preview_size", previewSize);

        // Swaps in a fresh map before reading, so samples recorded meanwhile go to the new map
        // rather than the one being averaged.
        ConcurrentHashMap<String, FpsAverager> reportedSamples = fpsSamples;
        fpsSamples = new ConcurrentHashMap<>();

        Iterator<Map.Entry<String, FpsAverager>> iterator = reportedSamples.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FpsAverager> next = iterator.next();
            reportMap.put(next.getKey(), next.getValue().average());
        }

        Logger.i(TAG, recordCount + "，onReport: " + reportMap);

        StatsReporter.getInstance().dispatchHashMap(EVENT_NAME, reportMap, new ReportChannel[]{ReportChannel.TOUTIAO});

        // The window start is persisted only with the first report of a window.
        if (recordCount == 0) {
            AppCore.getInstance().getConfigStoreImpl().setLong("sys_fps_start_record_time", System.currentTimeMillis());
        }

        recordCount++;
        AppCore.getInstance().getConfigStoreImpl().setInt("sys_fps_record_count", recordCount);
    }

    private String keyForId(int id) {
        return effectKeys.get(id);
    }

    public static final String DETECT_FPS = "detect_fps";
    public static final String DRAW_FPS = "draw_fps";
    public static final String PREVIEW_FPS = "preview_fps";
    public static final String PREVIEW_SIZE = "preview_size";
    public static final String CAMERA = "camera";

    public void recordEffectValue(int key, int value) {
        String keyString = keyForId(key);
        if (!TextUtils.isEmpty(keyString)) {
            recordDuration(keyString, value);
        }
    }

    public void setPreviewSize(String previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * Accumulates integer samples for one key; average rounds the mean, e.g. 29, 30 and 32 give
     * round(30.33) = 30.
     */
    private static class FpsAverager {
        private List<Integer> samples = new ArrayList<>();


        public synchronized void addSample(Integer sample) {
            samples.add(sample);
        }

        /**
         * Called from average, which holds the lock while summing.
         */
        public Integer sum() {
            Integer sum = 0;
            for (Integer integer : samples) {
                sum += integer;
            }

            return sum;
        }

        public synchronized Integer average() {
            return Math.round(sum() * 1.0f / samples.size());
        }
    }
}
