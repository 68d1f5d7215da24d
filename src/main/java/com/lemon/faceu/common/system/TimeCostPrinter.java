/*
 * Logs, for each call, the milliseconds since the first call and since the previous one, followed
 * by the calling stack frame. Both baselines are static fields shared by all callers.
 */
package com.lemon.faceu.common.system;

import android.os.SystemClock;

import com.lemon.faceu.sdk.utils.Logger;

public class TimeCostPrinter {
    private static final String TAG = "TestTimePrinter";
    private static long startTime = 0;
    private static long lastTime = 0;

    public static void printElapsed() {
        // The first call sets both baselines, so it logs about (0,0).
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
            lastTime = SystemClock.elapsedRealtime();
        }
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        // Index 1 is the method that called printElapsed, since index 0 is printElapsed itself.
        String caller = stackElements[1].toString();

        Logger.i(TAG, "(" +
                (SystemClock.elapsedRealtime() - startTime) + "," +
                (SystemClock.elapsedRealtime() - lastTime) +
                ")" + ", " + new Throwable().getStackTrace()[1].toString());
        lastTime = SystemClock.elapsedRealtime();
    }
}
