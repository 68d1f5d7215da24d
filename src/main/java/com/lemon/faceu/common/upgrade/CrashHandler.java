/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaced. On a crash it logs and flushes the throwable, then either passes the crash to the
 * remembered handler or kills the process.
 */
package com.lemon.faceu.common.upgrade;

import com.lemon.faceu.sdk.utils.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashReport";

    static CrashHandler instance;

    Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        // Saves the previous handler before replacing it, so crashes can still be passed on to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable crash) {
        // handleCrash as shown always returns false, so the process is killed only when no
        // previous handler was saved.
        if (handleCrash(thread, crash) || null == defaultHandler) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            defaultHandler.uncaughtException(thread, crash);
        }
    }

    boolean handleCrash(Thread t, Throwable crash) {
        if (null == crash) {
            return false;
        }
        try {
            Logger.logThrowable(TAG, crash);
            Logger.e(TAG, "crashing, finish write log ");
            Logger.flush(true);
        } catch (Exception e) {
        }
        return false;
    }
}
