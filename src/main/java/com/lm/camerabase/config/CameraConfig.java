/*
 * Static, process-wide camera settings: the application context, one shared feature config and one
 * base config, and the routing of log output. init() must run before getContext() returns anything
 * but null.
 */
package com.lm.camerabase.config;

import android.content.Context;

import com.lm.camerabase.utils.CameraLog;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.RemoteErrorHandler;
import com.lm.camerabase.utils.RemoteLog;

public class CameraConfig {

    public static boolean debugLogging = false;
    /** While true the camera thread only handles release requests. */
    public static boolean backgroundMode = false;
    private static FeatureConfig featureConfig = new FeatureConfig();
    private static BaseConfig baseConfig = new BaseConfig();
    private static Context mContext;


    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so holding it statically does
        // not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static FeatureConfig getFeatureConfig() {
        return featureConfig;
    }


    public static void setLogger(Logger logger) {
        CameraLog.setLogger(logger);
    }


    /**
     * This overload configures RemoteLog, while the one-argument form configures CameraLog;
     * neither call sets the other's logger.
     */
    public static void setLogger(Logger logger, RemoteErrorHandler errorHandler) {
        RemoteLog.setLogger(logger);
        RemoteLog.setErrorHandler(errorHandler);
    }

    public static BaseConfig getBaseConfig() {
        return baseConfig;
    }
}
