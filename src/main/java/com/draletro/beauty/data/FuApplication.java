/*
 * Application entry point that enables MultiDex, keeps a static reference used as the global
 * Context, and sets the storage channel from channel properties. Startup work runs only in the
 * main process. There, onCreate calls runDelayedInit, which runs LaunchInitManager synchronously
 * and then starts InitializeThread for the rest. On termination it tells StatsReporter to shut
 * down.
 */
package com.draletro.beauty.data;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.timing.TimeMonitor;
import com.lemon.faceu.common.system.ChannelProperties;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.support.NullTracker;
import com.draletro.beauty.report.StatsReporter;

public class FuApplication extends Application {

    static final String TAG = "FuApplication";

    static FuApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs in attachBaseContext so secondary dex classes are available
        // before onCreate runs.
        MultiDex.install(this);
    }

    private void initPending() {
    }

    public static  boolean isMainProcess(Context context){
        return StringUtils.isProcess(context,context.getPackageName());
    }

    @Override
    public void onCreate() {
        // Set first so getContext returns this instance to everything started later in onCreate,
        // including the initializer thread.
        instance = this;
        TimeMonitor.startTime = System.currentTimeMillis();
        loadChannelConfig();
        if (StringUtils.isProcess(this, StoragePaths.ProcessNames.MAIN_PROCESS)) {
            setProcessFlag(true);
            runDelayedInit();
        } else {
            setProcessFlag(false);
        }
        super.onCreate();
    }

    private void setProcessFlag(boolean isMainProcess) {
    }

    private void loadChannelConfig() {
        readChannelFromPrefs();
    }

    private void runDelayedInit() {
        NullTracker.getInstance().onEventStart("application_oncreate_time");
        new LaunchInitManager(this).performInit();
        InitializeThread.launch();
        initPending();
        NullTracker.getInstance().onEventEnd("application_oncreate_time");
        TimeMonitor.appCreateBegin = System.currentTimeMillis();
    }

    public static Context getContext() {
        return instance;
    }

    public static void logMessage(String message) {
    }

    private void readChannelFromPrefs() {
        // Falls back to DEBUG when no channel property is set; an empty value leaves
        // StoragePaths.channel unchanged.
        String channel = ChannelProperties.getInstance(FuApplication.this).getString("channel", "DEBUG");
        if (!StringUtils.isEmpty(channel)) {
            StoragePaths.channel = channel;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        StatsReporter.getInstance().onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Logger.i("application", "onTrimMemory, level: " + level);
    }
}
