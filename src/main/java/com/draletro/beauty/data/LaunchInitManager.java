/*
 * Runs app startup in two phases. performInit does the synchronous setup in a fixed order: log
 * directory and logcat switch, the core with its SubCoreApp module and stored login info, image
 * loading and routing, module loading, the filter core, camera-base logging, the app-log config
 * listener and foreground tracking. scheduleDeferredInit hands a second, one-time phase to the IO
 * executor, which prepares the photo album, camera path, scanner module, no-media marker and a
 * config flag. The constructor publishes the object as the static instance, so getInstance returns
 * null before any construction and the latest object afterwards.
 */
package com.draletro.beauty.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.config2.VersionConfig;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.core.ForegroundTracker;
import com.lemon.faceu.common.core.ModuleLoader;
import com.lemon.faceu.common.event.GoBackgroundEvent;
import com.lemon.faceu.common.event.GoForegroundEvent;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.upgrade.BuildInfo;
import com.lemon.faceu.common.io.AssistQueryUtil;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.timing.TimeMonitor;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.openglfilter.common.FilterCore;
import com.lemon.faceu.openglfilter.common.ImageLoaderHolder;
import com.lemon.faceu.sdk.app.SdkContext;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.CrashLogger;
import com.lemon.faceu.sdk.utils.Log;
import com.lemon.faceu.sdk.utils.SdkSettings;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.analytics.AppsFlyerInitializer;
import com.draletro.beauty.report2.MessageConfig;
import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.common.CameraSettings;
import com.lm.camerabase.utils.Logger;
import com.ss.android.tea.common.applog.AppLog;

import java.io.File;

public class LaunchInitManager {
    private static final String TAG = "LaunchInitManger";
    private static LaunchInitManager instance;
    private Context mContext;
    private Handler handler;
    /**
     * Set once the deferred phase has been submitted and never cleared, so the deferred work is
     * queued at most once per object.
     */
    private boolean launchScheduled;

    public static LaunchInitManager getInstance() {
        return instance;
    }

    public LaunchInitManager(Context context) {
        instance = this;
        mContext = context;
    }

    public void performInit() {
        TimeMonitor.appCreateMid = System.currentTimeMillis();
        // Logging is configured first so the log directory and logcat switch are in place before
        // the Log calls further down.
        initLogging();
        // AppCore.initialize runs here, before any AppCore.getInstance call in this class,
        // including the login-info load right after it.
        registerSubCore();
        startCoreModules();

        // When an assist source is present, the log level drops to 0 for this process.
        if (AssistQueryUtil.isAssistAvailable(mContext)) {
            Log.setLogLevel(0);
            Log.i(TAG, "have assist, log verbose message");
        }
        Log.i(TAG, BuildInfo.info());

        // ImageLoader.init precedes the ImageLoader.getInstance call below, whose result is handed
        // to the filter layer's holder.
        ImageLoader.init();
        LocalServerRoute.routeImages(mContext);
        registerShareAndCameraModules();
        // appCreateMid and appCreateEnd bracket logging, core, image and module setup; the filter,
        // SDK and camera steps after this stamp fall outside that span.
        TimeMonitor.appCreateEnd = System.currentTimeMillis();

        FilterCore.initialize(mContext, AppContextProvider.getResCache());
        ImageLoaderHolder.setImageLoader(ImageLoader.getInstance());

        SdkContext.init(mContext);
        initCameraBase(mContext);
        initAppLogConfig();
        registerForegroundListener();
        // The AppsFlyer setup runs only when VersionConfig reports the album feature as enabled.
        if (VersionConfig.isAlbumEnabled()) {
            AppsFlyerInitializer.init(mContext);
        }
    }

    private void registerSubCore() {
        AppCore.initialize(mContext);
        // The SubCoreApp constructor also publishes that object as SubCoreApp's static instance.
        AppCore.getInstance().registerModule("subcoreapp", new SubCoreApp());
    }

    private void startCoreModules() {
        AppCore.getInstance().loadLastLoginInfo();
    }

    private void initAppLogConfig() {
        AppLog.setConfigUpdateListener(MessageConfig.getInstance(mContext));
    }

    private void registerShareAndCameraModules() {
        ModuleLoader.load("externalshare");
        ModuleLoader.load("camera");
    }

    private void initLogging() {
        // The log directory is the app's private files directory plus "logs"; it goes through
        // StringUtils.ensureDir before the crash log file is opened there with prefix Fu and
        // suffix .logcat.
        StoragePaths.logDir = mContext.getFilesDir().getPath() + File.separator + "logs";
        StringUtils.ensureDir(StoragePaths.logDir);
        Log.setLogcatEnabled(isLogToLogcatEnabled());
        CrashLogger.initLogFile(StoragePaths.logDir, "Fu", ".logcat");
    }


    public void scheduleDeferredInit() {
        if (launchScheduled) {
            return;
        }
        // The flag is set before submitting, so a second call returns at once even while the first
        // task is still queued.
        launchScheduled = true;
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                runDeferredInit();
            }
        }, "launch-init", ExecutorType.IO);
    }

    private void runDeferredInit() {
        // Everything in this method runs on the IO executor thread, not on the thread that called
        // scheduleDeferredInit.
        AppCore.getInstance().initPhotoAlbum();

        // A non-empty vendor camera directory replaces StoragePaths.cameraPath; a null or empty
        // result leaves the existing path in place.
        String specialCameraPath = IOUtil.getVendorCameraDir(mContext);
        if (!TextUtils.isEmpty(specialCameraPath)) {
            Log.i(TAG, "get specailCameraPath=" + specialCameraPath);
            StoragePaths.cameraPath = specialCameraPath;
        }

        ModuleLoader.load("scanner");

        IOUtil.createNoMediaFile(StoragePaths.mediaDir);
        // Stores the config-store integer under key 20162, with 1 as the default, into
        // SdkSettings.configFlag.
        SdkSettings.configFlag = AppCore.getInstance().getConfigStore().getInt(20162, 1);
    }

    /**
     * Returns true only for the exact, case-sensitive string "true"; null, empty or any other
     * value such as "TRUE" gives false.
     */
    boolean isLogToLogcatEnabled() {
        String value = AssistQueryUtil.queryAssistValue(mContext, "beauty_pref_log_to_logcat");
        boolean result = false;
        if (!StringUtils.isNullOrEmpty(value)) {
            result = value.equals("true");
        }
        return result;
    }

    /**
     * Each change updates AppCore's foreground flag first, then posts the matching event with the
     * main looper; SubCoreApp registers a listener under the name GoBackgroundEvent that starts
     * its background check.
     */
    void registerForegroundListener() {
        ForegroundTracker.getInstance().addListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onEnterForeground() {
                AppCore.getInstance().setForeground(true);
                EventBus.getInstance().post(new GoForegroundEvent(), Looper.getMainLooper());
            }

            @Override
            public void onEnterBackground() {
                AppCore.getInstance().setForeground(false);
                EventBus.getInstance().post(new GoBackgroundEvent(), Looper.getMainLooper());
            }
        });
    }

    /**
     * Points the camera base's logger at the app Log. The Throwable overload of debug logs at warn
     * level and appends only the exception's string form.
     */
    void initCameraBase(Context context) {
        CameraConfig.init(context);
        CameraConfig.setLogger(new Logger() {
            @Override
            public void verbose(String tag, String filter, Object... args) {
                Log.verbose(tag, filter, args);
            }

            @Override
            public void info(String tag, String filter, Object... args) {
                Log.info(tag, filter, args);
            }

            @Override
            public void warn(String tag, String filter, Object... args) {
                Log.warn(tag, filter, args);
            }

            @Override
            public void debug(String tag, String filter, Object... args) {
                Log.d(tag, filter, args);
            }

            @Override
            public void debug(String tag, String filter, Throwable e) {
                Log.w(tag, filter + ", e: " + e);
            }

            @Override
            public void error(String tag, String filter, Object... args) {
                Log.e(tag, filter, args);
            }

            @Override
            public void error(String tag, String filter, Throwable e) {
                Log.e(tag, filter, e);
            }
        });

        // Copies the compatibility camera info into CameraSettings after CameraConfig has been
        // initialised and given its logger.
        CameraSettings.compatInfo = CompatConfig.cameraInfo.compatInfo;
    }
}
