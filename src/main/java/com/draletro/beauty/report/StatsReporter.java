/*
 * Routes analytics events from static call sites onto one background "ReportThread" handler. There
 * each map or JSON event goes to the single ToutiaoReporter, either directly when no channels are
 * given or through getReporterForChannel, which checks a server switch. Every dispatch and
 * lifecycle call posts a Runnable, so the work runs in posting order on that thread, after the
 * reporter's initialize that the constructor posted first. The reporter field is shared with that
 * thread, and onDestroy sets it to null, after which sends are dropped. The many report* statics
 * are thin forms over the dispatch methods, and each discard* method does nothing.
 */
package com.draletro.beauty.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage2.AccountStorage;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计上报manager, 将数据通过特定渠道上到服务器
 *
 */

public class StatsReporter implements AbstractReporter.ReportLifecycle {

    private static final String TAG = "d";
    /**
     * Cached stats switch, where true allows channel reporting. It keeps its last value whenever
     * the config read gives neither 0 nor 1.
     */
    private boolean switchEnabled = true;
    /**
     * The only channel reporter. onDestroy sets it to null on the report thread, so getReporter
     * can return null afterwards.
     */
    private ToutiaoReporter reporter;
    /**
     * Handler on the ReportThread looper; everything posted to it runs in order on that single
     * thread.
     */
    private Handler reportHandler;

    /**
     * Set once readSwitchFromConfig finds a global store. After that, isReportEnabled(false)
     * returns switchEnabled without reading the config again.
     */
    private boolean configLoaded = false;

    /**
     * Left empty because the wrapped reporter is already initialized by the Runnable the
     * constructor posts.
     */
    @Override
    public void initialize(Context context) {

    }


    public static boolean isReportSupported() {
        return true;
    }

    /**
     * Starts the report thread and queues reporter initialization as its first message, so any
     * event posted later is sent only after AppLog has been set up. The context is taken from
     * AppCore when that Runnable runs, not at construction.
     */
    private StatsReporter() {
        reporter = new ToutiaoReporter();
        HandlerThread ht = new HandlerThread("ReportThread");
        ht.start();
        reportHandler = new Handler(ht.getLooper());
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                init(AppCore.getInstance().getContext());
            }
        });
    }

    /**
     * Holder idiom: the instance, and with it the thread, is created on the first getInstance
     * call, and class initialization makes that creation happen only once.
     */
    static class SingletonHolder {
        static final StatsReporter INSTANCE = new StatsReporter();
    }

    public static StatsReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void init(Context context) {
        reporter.initialize(context);
    }

    public ToutiaoReporter getReporter() {
        return reporter;
    }

    /**
     * The duration only reaches ToutiaoReporter's log line. The sent event carries just the map,
     * and it goes to the default path with no switch check.
     */
    public static void reportWithDuration(String eventId, Map<String, String> map, int durationInMills) {
        getInstance().dispatchEvent(eventId, map, durationInMills);
    }

    /**
     * Takes the same arguments as reportWithDuration but sends nothing.
     */
    public static void discardWithDuration(String eventId, Map<String, String> map, int durationInMills) {
    }

    public static void reportJson(String eventId, JSONObject json, ReportChannel... channels) {
        getInstance().dispatchJson(eventId, json, channels);
    }

    public static void discardJson(String eventId, JSONObject json, ReportChannel... channels) {
    }

    public static void reportEvent(String eventId, ReportChannel... channels) {
        getInstance().dispatchSimple(eventId, channels);
    }

    public static void discardEvent(String eventId, ReportChannel... channels) {
    }

    // The forms the callers use for the reports above.
    public static void report(String eventId, ReportChannel... channels) {
        reportEvent(eventId, channels);
    }

    public static void report(String eventId, Map<String, String> map, ReportChannel... channels) {
        reportMap(eventId, map, channels);
    }

    public static void reportEvent(String eventId, Map<String, String> map, ReportChannel... channels) {
        reportMap(eventId, map, channels);
    }

    /**
     * Passes no channels to reportKeyValue, so the event takes the default path.
     */
    public static void reportEvent(String eventId, String key, String value) {
        reportKeyValue(eventId, key, value);
    }

    public static void reportEventTo(String eventId, Map<String, String> map, ReportChannel... channels) {
        reportMap(eventId, map, channels);
    }

    public static void reportParams(String eventId, Map<String, String> map, ReportChannel... channels) {
        reportMap(eventId, map, channels);
    }

    public static void reportRealtime(String eventId, Map<String, String> map, ReportChannel... channels) {
        reportMap(eventId, map, channels);
    }

    public static void reportToChannel(String eventId, ReportChannel... channels) {
        reportEvent(eventId, channels);
    }

    public static void reportChannelEvent(String eventId, ReportChannel... channels) {
        reportEvent(eventId, channels);
    }

    public static void sendEvent(String eventId, ReportChannel... channels) {
        reportEvent(eventId, channels);
    }

    /** mode is the duration argument of reportWithDuration. */
    public static void reportWithMode(String eventId, Map<String, String> map, int mode) {
        reportWithDuration(eventId, map, mode);
    }

    public static void reportEventWithMode(String eventId, Map<String, String> map, int mode) {
        reportWithDuration(eventId, map, mode);
    }


    /**
     * Naming TOUTIAO routes the event through getReporterForChannel, so the server switch can
     * suppress it, unlike a call with no channels.
     */
    public static void reportToToutiao(String eventId) {
        getInstance().dispatchSimple(eventId, ReportChannel.TOUTIAO);
    }

    //上报key/value数据
    public static void reportKeyValue(String eventId, String key, String value, ReportChannel... channels) {
        // A null or empty key sends the event with no parameters; otherwise a one-entry map is
        // sent. For example, key "mode" with a null value is reported as mode="", while key ""
        // drops the value entirely.
        HashMap<String, String> map = null;
        if (!StringUtils.isNullOrEmpty(key)) {
            map = new HashMap<>(1);
            map.put(key, value);
        }
        if (map != null) {
            reportMap(eventId, map, channels);
        } else {
            reportEvent(eventId, channels);
        }
    }

    public static void discardKeyValue(String eventId, String key, String value, ReportChannel... channels) {
    }


    //上报key/value数据
    public static void reportKeyValueToToutiao(String eventId, String key, String value) {
        // Same as reportKeyValue but fixed to TOUTIAO, so the event passes the switch check.
        HashMap<String, String> map = null;
        if (!StringUtils.isNullOrEmpty(key)) {
            map = new HashMap<>(1);
            map.put(key, value);
        }
        if (map != null) {
            reportMap(eventId, map, ReportChannel.TOUTIAO);
        } else {
            reportEvent(eventId, ReportChannel.TOUTIAO);
        }
    }

    //上报map数据
    public static void reportMapToToutiao(String eventId, Map<String, String> map) {
        getInstance().dispatchMap(eventId, map, ReportChannel.TOUTIAO);
    }

    //上报map数据
    public static void reportMap(String eventId, Map<String, String> map, ReportChannel... channels) {
        getInstance().dispatchMap(eventId, map, channels);
    }

    public static void discardMap(String eventId, Map<String, String> map, ReportChannel... channels) {
    }

    //上报hashMap数据
    public static void reportHashMap(String eventId, HashMap<String, Object> map, ReportChannel... channels) {
        getInstance().dispatchHashMap(eventId, map, channels);
    }

    public static void discardHashMap(String eventId, HashMap<String, Object> map, ReportChannel... channels) {
    }

    /**
     * Any value other than MODE_IMMEDIATE, for example 0, ends up as MODE_DEFERRED.
     */
    private void applyReportMode(int mode, AbstractReporter reporter) {
        if (mode == AbstractReporter.MODE_IMMEDIATE) {
            reporter.setReportMode(AbstractReporter.MODE_IMMEDIATE);
        } else {
            reporter.setReportMode(AbstractReporter.MODE_DEFERRED);
        }
    }


    /**
     * The map is read later on the report thread, so callers should not change it after this call.
     * With no channels, the default reporter is used unless it has been destroyed. Otherwise each channel is checked and
     * skipped when its reporter is null.
     */
    public void dispatchEvent(final String eventId, final Map<String, String> map, final int duration, final ReportChannel... channels) {
        Logger.i(TAG, "start up event:" + eventId);
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                // With null or empty varargs, this path bypasses the switch check in
                // getReporterForChannel.
                if (channels == null || channels.length == 0) {//默认情况
                    if (reporter != null) {
                        reporter.sendEvent(eventId, map, duration);
                    }
                } else {
                    for (ReportChannel channel : channels) {
                        // This local hides the field. It is null when the switch is off or the
                        // reporter has been destroyed, and that channel is then skipped.
                        AbstractReporter reporter = getReporterForChannel(channel);
                        if (reporter != null) {
                            reporter.sendEvent(eventId, map, duration);
                        }
                    }
                }
            }
        });
    }

    //上报map数据
    public void dispatchMap(final String eventId, final Map<String, String> map, final ReportChannel... channels) {
        // Passes duration 0, which ToutiaoReporter only logs.
        dispatchEvent(eventId, map, 0, channels);
    }

    //上报简单事件
    public void dispatchSimple(final String eventId, final ReportChannel... channels) {
        // A null map makes ToutiaoReporter send an empty JSON object.
        dispatchEvent(eventId, null, 0, channels);
    }

    //上报HashMap数据
    public void dispatchHashMap(final String eventId, final HashMap<String, Object> map, final ReportChannel... channels) {
        // With no channels, the event is logged and dropped on the caller's thread and nothing is
        // posted.
        if (channels == null || channels.length == 0) {//默认情况
            Logger.w(TAG, "UM do not support a hashmap<string, object> data report format\uff01\uff01\uff01");
        } else {
            reportHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ReportChannel channel : channels) {
                        AbstractReporter reporter = getReporterForChannel(channel);
                        if (reporter != null) {
                            // Only a reporter that overrides sendEventMap sends anything here,
                            // since the base version is empty.
                            reporter.sendEventMap(eventId, map);
                        }
                    }
                }
            });

        }
    }

    //上报JSON格式数据
    public void dispatchJson(final String eventId, final JSONObject json, final ReportChannel... channels) {
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same split as dispatchEvent. The JSON object is read later on the report thread,
                // so changes the caller makes before then are what gets sent.
                if (channels == null || channels.length == 0) {//默认情况
                    if (reporter != null) {
                        reporter.sendEventJson(eventId, json);
                    }
                } else {
                    for (ReportChannel channel : channels) {
                        AbstractReporter reporter = getReporterForChannel(channel);
                        if (reporter != null) {
                            reporter.sendEventJson(eventId, json);
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns null when the switch is off. Until configLoaded becomes true, each TOUTIAO lookup
     * reads the switch from the global store again.
     */
    public AbstractReporter getReporterForChannel(ReportChannel channel) {
        AbstractReporter r = null;
        switch (channel) {
            case TOUTIAO:
                if (isReportEnabled(false)) {
                    r = reporter;
                } else {
                    Logger.d(TAG,"TOUTIAO close statistics switch !!!");
                }
                break;
        }
        return r;
    }

    @Override
    public void onStart(final Context context) {
        // Queued behind events already posted, so it runs after them.
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reporter != null) {
                    reporter.onStart(context);
                }
            }
        });
    }

    @Override
    public void onStop() {
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reporter != null) {
                    reporter.onStop();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                if (reporter != null) {
                    reporter.onDestroy();
                    // After this, default-path sends and channel lookups find null and every later
                    // event is dropped.
                    reporter = null;
                }
            }
        });

    }


    /**
     * With reCheck true the config is always read; with false it is read only until a store has
     * been found. A stored 0 enables reporting, 1 disables it, and -1 (no store yet) leaves
     * switchEnabled as it was, which is true at start.
     */
    public boolean isReportEnabled(boolean reCheck) {
        int status;
        if (reCheck) {//重新获取开关开启状态
            status = readSwitchFromConfig();
        } else {
            if (configLoaded) {//已经获取到开关状态,直接返回
                return switchEnabled;
            } else {//未获取到服端下发的开关状态,默认适用本地开关值
                status = readSwitchFromConfig();
            }
        }
        // Any other status, such as -1 or 2, keeps the previous switchEnabled.
        if (status == 0) {
            switchEnabled = true;
        } else if (status == 1) {
            switchEnabled = false;
        }
        return switchEnabled;
    }

    private int readSwitchFromConfig() {
        int switchStatus = -1;
        // Before AppCore is initialized this returns 0, which enables reporting, and configLoaded
        // stays false so the next call reads again.
        if (!AppCore.isInitialized()) {
            return 0;
        }
        final AccountStorage accountStorage = AppCore.getInstance().getLoginInfo();
        if (accountStorage != null && accountStorage.getGlobalStore() != null) {
            // Key 20151 defaults to 0, so a missing entry means enabled. configLoaded is set even
            // then, so isReportEnabled(false) stops reading after this point.
            switchStatus = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20151, 0);
            configLoaded = true;
        }
        return switchStatus;
    }
}
