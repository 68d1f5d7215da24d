/*
 * Holds launch-stage timestamps in public static fields that callers assign directly, and reports
 * each one as an offset from startTime. logSummary logs every offset whenever it is called.
 * getReportMap returns six of them at most once, and only after firstCameraFrame has been set.
 */
package com.lemon.faceu.common.timing;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

public class TimeMonitor {
    public static final String TAG = "TimeMonitor";
    /**
     * Every field starts at 0, so a stage that was never set reports -startTime; for example,
     * startTime 5000 with cameraInit unset gives -5000. Units follow whatever clock the callers
     * used.
     */
    public static long startTime = 0;
    public static long appLogInit = 0;
    public static long appCreateBegin = 0;
    public static long appCreateMid = 0;
    public static long appCreateEnd = 0;
    public static long loadingActivityCreate = 0;
    public static long gotoMain =0;
    public static long mainActivityCreate = 0;
    public static long mainActivityResume = 0;
    public static long fragmentInit = 0;
    public static long cameraInitBegin = 0;
    public static long cameraInit = 0;
    public static long startPreview = 0;
    public static long firstCameraFrame = 0;
    public static long firstDrawFrame = 0;

    /**
     * Set by the first call to getReportMap that returns a map; later calls then return null.
     */
    static boolean reported = false;

    public static void logSummary() {
        Logger.infoFormat(TAG,
                "AppLog init: %d,App create begin: %d, App create Mid: %d, App create end: %d, LoadingActivity create: %d, Begin goto Main: %d, MainActivity create: %d, MainActivity resume: %d, fragment init: %d, " +
                        "Camera init begin: %d, Camera init: %d, Start preview: %d, First Camera Frame: %d, First Draw Frame: %d",
                appLogInit - startTime,
                appCreateBegin - startTime,
                appCreateMid - startTime,
                appCreateEnd - startTime,
                loadingActivityCreate - startTime,
                gotoMain - startTime,
                mainActivityCreate - startTime,
                mainActivityResume - startTime,
                fragmentInit - startTime,
                cameraInitBegin - startTime,
                cameraInit - startTime,
                startPreview - startTime,
                firstCameraFrame - startTime,
                firstDrawFrame - startTime);
    }

    /**
     * Returns null when a report was already produced or the first camera frame has not arrived
     * yet.
     */
    public static HashMap<String, Object> getReportMap() {
        if (reported) {
            return null;
        }

        // Checked before reported is set, so an early call does not use up the single report.
        if (firstCameraFrame == 0) {
            return null;
        }

        reported = true;

        HashMap<String, Object> map = new HashMap<>();
        // The app-create entry uses the creation begin time, not the end time.
        map.put("app-create", appCreateBegin - startTime);
        map.put("loading-activity-create", loadingActivityCreate - startTime);
        map.put("activity-create", mainActivityCreate - startTime);
        map.put("activity-resume", mainActivityResume - startTime);
        map.put("camera-init", cameraInit - startTime);
        map.put("receiveFirstFrame", firstCameraFrame - startTime);
        return map;
    }

}
