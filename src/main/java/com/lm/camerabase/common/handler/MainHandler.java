/*
 * Lazily creates one Handler on the main looper and hands that same instance to every caller.
 */
package com.lm.camerabase.common.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler on the main looper.
 */
public class MainHandler {
    private static volatile Handler mainHandler;

    public static Handler getMainHandler() {
        // Double-checked locking: the volatile field makes the finished handler visible to other
        // threads.
        if (mainHandler == null) {
            synchronized (MainHandler.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }
}
