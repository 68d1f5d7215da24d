/*
 * Tracks connectivity as a level and calls onLevelChanged only when the level changes. start
 * registers a connectivity broadcast receiver on the application context once, and each broadcast
 * then re-reads the level. The level methods are synchronized, so reset and broadcast updates do
 * not interleave.
 */
package com.lemon.base.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lemon.app.AppInitializer;

/**
 * Follows the network level (0 none, 1 mobile, 2 Wi-Fi) from start() on and reports each change
 * of level to onLevelChanged; reset() forgets the level, so the next report counts as a change.
 */
public abstract class LevelChangeHandler {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_MOBILE = 1;
    public static final int LEVEL_WIFI = 2;

    /**
     * -1 matches no level, so the first read after construction or reset always reports.
     */
    private int level = -1;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLevel(readLevel(context));
        }
    };

    public synchronized void start() {
        if (started) {
            return;
        }
        // The flag is set before registering, so repeated start calls never register the receiver
        // twice.
        started = true;
        Context context = AppInitializer.INSTANCE.getApplication();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reports the current level right away instead of waiting for the first broadcast.
        setLevel(readLevel(context));
    }

    public synchronized void reset() {
        level = -1;
        onReset();
    }

    protected synchronized void setLevel(int newLevel) {
        if (newLevel != level) {
            level = newLevel;
            onLevelChanged(newLevel);
        }
    }

    private static int readLevel(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network or no connection all count as none. Any connected
        // type other than Wi-Fi counts as mobile.
        if (info == null || !info.isConnected()) {
            return LEVEL_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? LEVEL_WIFI : LEVEL_MOBILE;
    }

    protected abstract void onLevelChanged(int level);

    protected abstract void onReset();
}
