/*
 * Tracks whether any activity of the app is started by counting onActivityStarted and
 * onActivityStopped callbacks from the Application it is registered on. The first start while in
 * background switches to foreground and tells each listener; a stop that brings the count to zero
 * or below switches to background and tells each listener. One lazily created instance is shared,
 * and listeners are kept in a copy-on-write list.
 */
package com.lemon.faceu.common.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private String TAG = ForegroundTracker.class.getSimpleName();
    /**
     * volatile so the double-checked creation in getInstance never hands out a half-built object.
     */
    private volatile static ForegroundTracker instance;
    /**
     * Counts activities between onStart and onStop; a newly shown activity starts before the
     * previous one stops, so moving between activities keeps it above zero.
     */
    private int startedCount = 0;
    private boolean foreground = false;
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * breaking the loop.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    public static ForegroundTracker getInstance() {
        if (instance == null) {
            synchronized (ForegroundTracker.class) {
                if (instance == null) {
                    instance = new ForegroundTracker();
                }
            }
        }
        return instance;
    }


    private ForegroundTracker() {

    }

    /**
     * Unregistering first means a second call does not deliver each callback twice and double the
     * count.
     */
    public void register(Application app) {
        app.unregisterActivityLifecycleCallbacks(this);
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (!foreground) {
            Logger.i(TAG, "go foreground");
            foreground = true;
            for (ForegroundListener listener : listeners) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Trace: A starts (1, foreground event), B starts (2), A stops (1), B stops (0, background
        // event).
        startedCount--;
        if (startedCount <= 0) {
            Logger.i(TAG, "go background");
            foreground = false;
            for (ForegroundListener listener : listeners) {
                listener.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public static interface ForegroundListener {
        void onEnterForeground();
        void onEnterBackground();
    }
}
