/*
 * Drives one instance of the pieffect EffectEngine for the camera, together with the native
 * middleware engine that wraps it. The constructor resolves two resource folders under the app's
 * files directory. init then creates the engine and, until a copy task has finished in this
 * process, schedules that task on an IO thread to copy the assets. Frame, orientation and
 * lifecycle calls go straight to the engine. Effect apply, unload, enable and parameter calls go
 * to effectHandler, which is normally the inner NativeEffectHandler returned by getEffectHandler.
 * That handler calls MiddlewareJni, refreshes effectStatusList from native code, converts its
 * types to app numbering and notifies statusListener.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.plugin.camera.middleware.EffectConstants.TypeMapping;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.DeviceInfoUtils;
import com.lemon.faceu.sdk.utils.IoUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class EffectEngineController {
    private static final String TAG = "EffectEngineController";
    /**
     * Used both as the asset folder to copy from and as the subfolder of the files directory to
     * copy into.
     */
    private static final String RES_DIR = "pires/share";
    private static final String EXPOSURE_DIR = "exposure";
    /**
     * Shared by all instances. It becomes true only at the end of the background copy task, and it
     * is set even when the copy fails.
     */
    private static boolean resourcesReady;

    private com.lemon.pieffect.EffectEngine effectEngine;
    private long engineHandle;
    /**
     * Starts empty. After each native apply or unload, it is replaced with the list that native
     * code returns, which may be null. A reference taken earlier through getEffectStatusList then
     * no longer tracks changes.
     */
    private ArrayList<EffectStatus> effectStatusList = new ArrayList<>();

    private NativeEffectHandler nativeHandler = new NativeEffectHandler();
    /**
     * Null until setEffectHandler is called. Until then, the effect, parameter and exposure calls
     * below do nothing.
     */
    private EffectReceiver effectHandler;
    private EffectStatusListener statusListener;

    private String effectResPath;
    private String exposurePath;

    /**
     * Both paths are set before init, because init passes effectResPath to the engine and the copy
     * task reads both paths.
     */
    public EffectEngineController(Context context) {
        effectResPath = context.getFilesDir().getAbsolutePath() + "/" + RES_DIR;
        exposurePath = context.getFilesDir().getAbsolutePath() + "/" + EXPOSURE_DIR;
        init(context.getApplicationContext());
    }


    private void init(final Context appContext) {
        effectEngine = new com.lemon.pieffect.EffectEngine();

        // The flag is only set when a task finishes. Any controller built before then schedules
        // its own copy task.
        if (!resourcesReady) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoUtils.InstallInfo installInfo = DeviceInfoUtils.getInstallInfo(appContext, EffectEngineController.class, RES_DIR);
                    Logger.i(TAG, "newInstall = " + installInfo.needCopy);
                    // The old folders are deleted first, so files dropped from the assets do not
                    // remain after a reinstall.
                    if (installInfo.needCopy) {
                        File exposureFile =  new File(exposurePath);
                        if(exposureFile.exists()){
                           boolean deleteSuccess = IoUtils.deleteDirectoryRecursive(exposureFile);
                            Logger.i(TAG, "exposureFile exists , and delete = " + deleteSuccess );
                        }
                        File effectResFile =  new File(effectResPath);
                        if(effectResFile.exists()){
                        boolean deleteSuccess = IoUtils.deleteDirectoryRecursive(effectResFile);
                        Logger.i(TAG, "effectResFile exists , and delete = " + deleteSuccess );
                        }

                        long start = SystemClock.elapsedRealtime();
                        // Exposure assets are copied first, then effect assets. commit runs only
                        // when both copies succeed, so a failed copy is retried at the next start.
                        boolean copyExposureRes = IoUtils.copyAssetPath(false, appContext, EXPOSURE_DIR, exposurePath);
                        boolean copyEffectRes = IoUtils.copyAssetPath(false, appContext, RES_DIR, effectResPath);
                        if (copyEffectRes && copyExposureRes) {
                            installInfo.commit();
                        }
                        Logger.i(TAG, "copy res result : copyExposureRes = " + copyExposureRes +", copyEffectRes = " + copyEffectRes+", consume time = " + (SystemClock.elapsedRealtime() - start));
                    }
                    // Set regardless of the copy result, so later controllers skip the copy step.
                    resourcesReady = true;
                }
            }, "init EffectEngineImpl", ExecutorType.IO);
        }

        Logger.i(TAG, "engine lifecycle :init = " + Thread.currentThread().getId());
        // Runs on the calling thread without waiting for the copy task. isResourcesReady tells
        // callers whether that task has finished.
        effectEngine.init(effectResPath, null);
        // The returned handle identifies this video middleware engine in every later MiddlewareJni
        // call made by this controller.
        engineHandle = MiddlewareJni.createEngine(effectEngine.getEngineHandle(), MiddlewareJni.ENGINE_TYPE_VIDEO);
    }

    /**
     * Static and forwarded to the engine class, so it is not tied to this controller instance.
     */
    public static void setMaleMakeupEnabled(boolean enabled) {
        com.lemon.pieffect.EffectEngine.setMaleMakeupEnabled(enabled);
        Logger.i(TAG, "setMaleMakeupEnabled:" + enabled);
    }

    public void setEffectHandler(EffectReceiver effectHandler) {
        this.effectHandler = effectHandler;
    }

    public boolean isResourcesReady() {
        return resourcesReady;
    }

    /**
     * Expects a Surface.ROTATION_* value and sends its degree form from toRotationDegrees.
     */
    public void setDeviceOrientation(int orientation) {
        effectEngine.setDeviceOrientation(toRotationDegrees(orientation));
    }

    /**
     * The value is divided by 100 before it is forwarded. For example, 75 reaches setPercentage as
     * 0.75, while the log shows the original 75.
     */
    public void setFloatParam(String key, float value) {

        if (effectHandler != null) {
            effectHandler.setFloatParam(key, value / 100f);
            Logger.printf(TAG, "key = %s, value = %f", key, value);
        }
    }

    public void updateEffectParam(long frameId, int width, int height, int orientation, float brightness) {
        // The orientation is converted to degrees here, the same way as in setDeviceOrientation.
        effectEngine.setCVResult(frameId, width, height, toRotationDegrees(orientation), brightness);
    }

    /**
     * Only hands the ARGB buffer to setCVBitmap; it does not draw anything.
     */
    public void processFrame(ByteBuffer argb, int textureWidth, int textureHeight) {
        effectEngine.setCVBitmap(argb, textureWidth, textureHeight);
    }

    /**
     * This overload and the one below both draw a frame. Here the orientation is passed through
     * unconverted.
     */
    public void setCameraParam(int textureId, double timestamp, int viewportWidth, int viewportHeight, int orientation) {
        effectEngine.drawFrame(textureId, timestamp, viewportWidth, viewportHeight, orientation);
    }

    public void setCameraMatrix(int textureId, double timestamp, int textureWidth, int textureHeight, int orientation, float[] matrix) {
        effectEngine.drawFrame(textureId, matrix, timestamp, textureWidth, textureHeight, orientation);
    }

    public void setMirrored(boolean flip) {
        effectEngine.setFrontCamera(flip);
    }

    public void resume() {
        Logger.i(TAG, "engine lifecycle :resume = " + Thread.currentThread().getId());
        effectEngine.resume();
    }

    public void pause() {
        Logger.i(TAG, "engine lifecycle :pause = " + Thread.currentThread().getId());
        effectEngine.pause();
    }

    public void release() {
        Logger.i(TAG, "engine lifecycle :deinit = " + Thread.currentThread().getId());
        effectEngine.deinit();
    }

    public void setModelPath(String param) {
        effectEngine.setClientState(param);
    }

    public void prepare() {
        effectEngine.restartSticker();
    }

    /**
     * Forwards to setDuringRecording.
     */
    public void setRenderEnabled(boolean enabled) {
        effectEngine.setDuringRecording(enabled);
    }

    public void load() {
        Logger.i(TAG, "engine lifecycle :load = " + Thread.currentThread().getId());
        effectEngine.load();
    }

    public void unload() {
        Logger.i(TAG, "engine lifecycle :unload = " + Thread.currentThread().getId());
        // Native effect nodes are cleared before the engine unloads. effectStatusList is left as
        // it is; clearEffectStatus empties it separately.
        MiddlewareJni.clearAllEffectNode(engineHandle);
        effectEngine.unload();
    }

    public void setEffectEnabled(String path, boolean enabled) {
        // A null or empty path is logged with a stack trace and ignored.
        if (TextUtils.isEmpty(path)) {
            Logger.e(TAG, "setEffectEnabled: path is null", new Throwable());
            return;
        }
        if (effectHandler != null) {
            effectHandler.setEffectEnabled(path, enabled);
        }
    }

    public void unloadEffect(int type) {
        if (effectHandler != null) {
            effectHandler.unloadEffect(type);
        }
    }

    public void applyExposure() {
        if (effectHandler != null) {
            effectHandler.applyExposure(exposurePath);
        }
    }

    /**
     * Checks that the effect exists and that its unzip folder still holds a params file before
     * passing it to effectHandler.
     */
    public void applyEffect(FilterEffect effectInfo) {
        if (effectInfo == null) {
            Logger.e(TAG, "applyEffect : add null effectInfo", new Throwable());
            return;
        }
        if (TextUtils.isEmpty(effectInfo.getUnzipUrl())) {
            Logger.e(TAG, "applyEffect : effectInfo's path is null", new Throwable());
            return;
        }
        File paramsFile = new File(effectInfo.getUnzipUrl(), "params");
        File paramsTxtFile = new File(effectInfo.getUnzipUrl(), "params.txt");
        // The effect counts as present if either a params file or a params.txt file exists in its
        // unzip folder.
        if (!paramsFile.exists() && !paramsTxtFile.exists()) {
            // the effect's files are gone: store a copy marked with download status 2
            FilterEffect copyEffectInfo = new FilterEffect();
            copyEffectInfo.copyFrom(effectInfo);
            copyEffectInfo.setDownloadStatus(2);
            // App type 15 is saved through the filter storage, and every other type through the
            // effect storage.
            if (copyEffectInfo.getType() == 15) {
                AppCore.getInstance().getFilterStorageV2().saveEffect(copyEffectInfo);
            } else {
                AppCore.getInstance().getEffectStorageV2().saveEffect(copyEffectInfo);
            }
            Logger.e(TAG, "applyEffect : effectInfo's file gone, type =" + copyEffectInfo.getType() + ", effectid =" + copyEffectInfo.getEffectId());
            return;
        }
        if (effectHandler != null) {
            effectHandler.applyEffect(effectInfo);
        }
    }


    /**
     * Returns the live list itself, which may be null once native code has reported no list.
     */
    public ArrayList<EffectStatus> getEffectStatusList() {
        return effectStatusList;
    }

    public void setStatusListener(EffectStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public EffectReceiver getEffectHandler() {
        return nativeHandler;
    }

    public void clearEffectStatus() {
        if (effectStatusList != null) {
            effectStatusList.clear();
        }
    }

    /**
     * An inner class, so it works directly on the outer controller's engineHandle, effectEngine,
     * effectStatusList and statusListener.
     */
    class NativeEffectHandler implements EffectReceiver {

        @Override
        public void applyEffect(FilterEffect effectInfo) {
            // Skips the native call when an enabled entry already has the same type and path.
            // Stored types are already in app numbering, so they compare directly with
            // effectInfo.getType().
            if (effectStatusList != null) {
                for (EffectStatus status : effectStatusList) {
                    if (effectInfo != null && effectInfo.getUnzipUrl() != null) {
                        if (effectInfo.getType() == status.getType() &&
                                effectInfo.getUnzipUrl().equals(status.getPath()) &&
                                !status.isDisable()) {
                            //effect exist
                            return;
                        }
                    }
                }
            }
            // The app type is converted to engine numbering and the effect id is narrowed to int.
            // "params" fills the parameter that MiddlewareJni names hairColorConfigPath.
            MiddlewareJni.applyEffect(engineHandle, effectInfo.getUnzipUrl() + "", "params",
                    TypeMapping.toEngineType(effectInfo.getType()),
                    (int) effectInfo.getEffectId(),
                    effectInfo.getVersion());
            Logger.i(TAG, "load effect: type = " + effectInfo.getType() + ", effect id= " + effectInfo.getEffectId() + ",path is " + effectInfo.getUnzipUrl());
            // Native code reports engine types. Each one is overwritten in place with its app
            // type; for example engine 1 becomes 15.
            effectStatusList = MiddlewareJni.getEffectStatus(engineHandle);
            StringBuilder stringBuilder = new StringBuilder();
            if (effectStatusList != null) {
                for (EffectStatus status : effectStatusList) {
                    int appEffectType = TypeMapping.toAppType(status.getType());
                    status.setType(appEffectType);

                    // Each entry is logged as "(type,id,enabled)," with enabled being the inverse
                    // of disable.
                    stringBuilder.append("(");
                    stringBuilder.append(status.getType());
                    stringBuilder.append(",");
                    stringBuilder.append(status.getEffectID());
                    stringBuilder.append(",");
                    stringBuilder.append(!status.isDisable());
                    stringBuilder.append(")");
                    stringBuilder.append(",");
                }
            }
            Logger.i(TAG, "current effect info affter setEffectInfo: " + stringBuilder.toString());
            if (statusListener != null) {
                // The listener receives the same list object that the controller holds, so changes
                // it makes are visible to the controller.
                statusListener.onEffectStatusChanged(effectStatusList);
            }
        }

        @Override
        public void setFloatParam(String param, float value) {
            effectEngine.setPercentage(param, value);
        }

        @Override
        public void applyExposure(String path) {
            // App type 0 becomes engine type 14. The effect id and version are both -413. The
            // status list is not refreshed afterwards.
            MiddlewareJni.applyEffect(engineHandle, path, "params",
                    TypeMapping.toEngineType(0),
                    -413,
                    -413);
        }

        @Override
        public void unloadEffect(int type) {
            Logger.i(TAG, "unload effect type =  " + type);

            // The app type is converted before the unapply call; for example 18 becomes engine 16.
            // The status list is then refreshed and converted the same way as after an apply.
            MiddlewareJni.unapplyEffect(engineHandle, TypeMapping.toEngineType(type));
            effectStatusList = MiddlewareJni.getEffectStatus(engineHandle);
            StringBuilder stringBuilder = new StringBuilder();
            if (effectStatusList != null) {
                for (EffectStatus status : effectStatusList) {
                    int appEffectType = TypeMapping.toAppType(status.getType());
                    status.setType(appEffectType);

                    stringBuilder.append("(");
                    stringBuilder.append(status.getType());
                    stringBuilder.append(",");
                    stringBuilder.append(status.getEffectID());
                    stringBuilder.append(",");
                    stringBuilder.append(!status.isDisable());
                    stringBuilder.append(")");
                    stringBuilder.append(",");
                }
            }
            Logger.i(TAG, "current effect info affter unApplyEffect: " + stringBuilder.toString());
            if (statusListener != null) {
                statusListener.onEffectStatusChanged(effectStatusList);
            }
        }

        @Override
        public void setEffectEnabled(String path, boolean enabled) {
            Logger.i(TAG, "setEffectEnabled path =" + path + ", " + enabled);
            // Goes straight to the engine by path, without refreshing effectStatusList or
            // notifying the listener.
            effectEngine.setEffectEnabled(path, enabled);
        }
    }


    /**
     * Maps the Surface rotation constants to degrees: ROTATION_0 gives 270, ROTATION_90 gives 0,
     * ROTATION_180 gives 90 and ROTATION_270 gives 180. Any other value gives 0.
     */
    public static int toRotationDegrees(int orientation) {
        switch (orientation) {
            case Surface.ROTATION_0:
                return 270;
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_180:
                return 90;
            case Surface.ROTATION_270:
                return 180;
            default:
                return 0;
        }
    }

}
