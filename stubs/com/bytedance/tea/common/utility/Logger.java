// Stand-in for the analytics SDK's logger (not served): debug lines go to android.util.Log.
package com.bytedance.tea.common.utility;

import android.util.Log;

public class Logger {
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.d(tag, msg, tr);
        }
    }
}
