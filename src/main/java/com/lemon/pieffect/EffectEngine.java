/*
 * Wraps one native effect engine, reached through a long handle, behind Java methods that forward
 * to EffectEngineJNI. init creates the engine, registers any external engine handle stored
 * earlier, initializes it and replays cached configuration. Until a nonzero handle exists, every
 * per-engine call returns without effect. Orientation, camera facing, screen size, sticker
 * rectangle and client state are cached under the instance lock, so values set before init still
 * reach the engine; other settings given before init are dropped. Listeners and the male makeup
 * flag are static, so all instances share them.
 */
package com.lemon.pieffect;

import com.lemon.pi.IAudioEngine;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class EffectEngine {
    /**
     * Receives key/value parameters as strings or floats. setParamListener holds it only weakly,
     * so the caller must keep its own reference or callbacks stop once it is collected.
     */
    public interface ParamListener {
        void onParamString(String key, String value);
        void onParamFloat(String key, float value);
    }

    public interface OffsetListener {
        void onOffset(float x, float y);
    }

    /**
     * Each of the five callbacks matches one id from 0 to 4 in notifyStatus, and none receives a
     * payload.
     */
    public interface StatusListener {
        void onStatus0();
        void onStatus1();
        void onStatus2();
        void onStatus3();
        void onStatus4();
    }

    public interface StateListener {
        void onStateChanged(boolean success, String message);
    }

    public static int ORIENTATION_0 = 0;
    public static int ORIENTATION_90 = 90;
    public static int ORIENTATION_180 = 180;
    public static int ORIENTATION_270 = 270;
    public static int ORIENTATION_NONE = 0;

    public static int MODE_1 = 1;
    public static int MODE_2 = 2;
    public static int MODE_3 = 3;

    private static final int EVENT_ID_0 = 0;
    private static final int EVENT_ID_1 = 1;
    private static final int EVENT_ID_2 = 2;
    private static final int EVENT_ID_3 = 3;
    private static final int EVENT_ID_4 = 4;

    /**
     * Zero means no native engine, and every forwarding method checks it first. init sets it and
     * only finalize clears it.
     */
    private long engineHandle = 0;
    /**
     * Kept so that an external engine given before init can be registered by init once the native
     * engine exists; it defaults to 0.
     */
    private long externalEngineHandle = 0;
    /**
     * The listener fields are static, so every EffectEngine instance notifies the same listeners.
     * A new set call replaces the previous listener for all instances.
     */
    private static WeakReference<ParamListener> paramListener;
    private static OffsetListener offsetListener;
    private static StatusListener statusListener;
    private static WeakReference<StateListener> stateListener;

    /**
     * The first init call in the process sets this. Before that, setMaleMakeupEnabled only records
     * the flag; afterwards it forwards each change directly.
     */
    private static boolean maleMakeupInitialized = false;
    private static boolean maleMakeupEnabled = false;
    /**
     * Cached configuration that applyConfig replays. The defaults describe a 720x1280 screen with
     * the sticker rectangle covering all of it, the front camera and the preview client state.
     */
    private int deviceOrientation = ORIENTATION_0;
    private boolean frontCamera = true;
    private float screenWidth = 720;
    private float screenHeight = 1280;
    private float stickerLeft = 0;
    private float stickerTop = 0;
    private float stickerWidth = 720;
    private float stickerHeight = 1280;
    private String clientState = "preview";

    /**
     * Releases the native engine when this object is collected. Zeroing the handle after deletion
     * keeps a second run from deleting it again. deinit does not do this, so the handle stays
     * nonzero after deinit.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (engineHandle != 0) {
            EffectEngineJNI.DeleteEffectEngine(engineHandle);
            engineHandle = 0;
        }
    }

    /**
     * The handle is stored first so init can register it later, and the native call happens only
     * when the engine already exists. For example, setExternalEngine(h) before init only stores h,
     * and init's RegisterExternalEngine then passes h.
     */
    public void setExternalEngine(long handle) {
        synchronized (this) {
            this.externalEngineHandle = handle;
        }
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.RegisterExternalEngine(engineHandle, externalEngineHandle);
    }

    public void destroyExternalEngine() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.DestroyExternalEngine(engineHandle);
    }

    /**
     * Order matters here: the engine must exist before the external engine is registered, and Init
     * must run before applyConfig pushes the cached settings.
     */
    public void init(String threadPriority, IAudioEngine iAudioEngine) {
        engineHandle = EffectEngineJNI.CreateEffectEngine();

        // The flag is set before the lock and the native call, so only the first init in the
        // process sends the cached male makeup value, even if engine creation then fails.
        if (!maleMakeupInitialized) {
            maleMakeupInitialized = true;
            synchronized (EffectEngine.class) {
                EffectEngineJNI.SetMaleMakeupEnabled(maleMakeupEnabled);
            }
        }

        // A zero handle means creation failed. The object then stays inert, and all later
        // per-engine calls return early.
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.RegisterExternalEngine(engineHandle, externalEngineHandle);
        EffectEngineJNI.Init(engineHandle, threadPriority, iAudioEngine);
        applyConfig();
    }

    /**
     * Reads the cached fields under the same lock the setters use to write them, so each value
     * sent is one a setter finished writing. For example, setScreenSize(1080, 1920) before init
     * only updates the fields; init then sends 1080x1920 here.
     */
    private void applyConfig() {
        synchronized (this) {
            EffectEngineJNI.SetDeviceOrientation(engineHandle, deviceOrientation);
            EffectEngineJNI.SetFrontCamera(engineHandle, frontCamera);
            EffectEngineJNI.SetScreenSize(engineHandle, screenWidth, screenHeight);
            EffectEngineJNI.SetStickerRect(engineHandle, stickerLeft, stickerTop, stickerWidth, stickerHeight);
            EffectEngineJNI.SetClientState(engineHandle, clientState);
        }
    }

    /**
     * Returns 0 before init or after failed creation, and the raw native handle otherwise.
     */
    public long getEngineHandle() {
        return engineHandle;
    }

    public void deinit() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.Deinit(engineHandle);
    }

    public void pause() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.Pause(engineHandle);
    }

    public void resume() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.Resume(engineHandle);
    }

    public void load() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.Load(engineHandle);
    }

    public void unload() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.Unload(engineHandle);
    }

    /**
     * As with the other forwarding methods, a call made before init is dropped rather than queued.
     * order is passed through unchanged.
     */
    public void loadEffect(String effect, int order) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.LoadEffect(engineHandle, effect, order);
    }

    public void unloadEffect(String effect) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.UnloadEffect(engineHandle, effect);
    }

    public void setEffectEnabled(String effect, boolean enabled) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetEffectEnabled(engineHandle, effect, enabled);
    }

    public void setEffectOrder(String effect, int order) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetEffectOrder(engineHandle, effect, order);
    }

    public void setCVBitmap(ByteBuffer buffer, int format, int size) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetCVBitmap(engineHandle, buffer, format, size);
    }

    public void setCVResult(long cvIns, int width, int height, int angle, float mirror) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetCVResult(engineHandle,cvIns,width,height,angle,mirror);
    }

    /**
     * Passes a null matrix to the native draw call; the overload below supplies one.
     */
    public void drawFrame(int textureId, double timestamp, int width, int height, int screenOrientation) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.DrawFrame(engineHandle, textureId, null, timestamp, width, height, screenOrientation);
    }

    public void drawFrame(int textureId, float[] matrix, double timestamp, int width, int height, int screenOrientation) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.DrawFrame(engineHandle, textureId, matrix, timestamp, width, height, screenOrientation);
    }

    public void setFaceDeformationDegree(String action, float degree) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetFaceDeformationDegree(engineHandle, action, degree);
    }

    public void setFilterEnabled(String filters, boolean enabled) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetFilterEnabled(engineHandle, filters, enabled);
    }

    /**
     * Caches the value first so it survives to applyConfig, then forwards it only if the engine
     * exists. setFrontCamera, setClientState, setStickerRect and setScreenSize follow the same
     * pattern.
     */
    public void setDeviceOrientation(int deviceOrientation) {
        synchronized (this) {
            this.deviceOrientation = deviceOrientation;
        }
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetDeviceOrientation(engineHandle, deviceOrientation);
    }

    /**
     * Not cached, so a value given before init is lost. The same holds for setDuringRecording and
     * the other uncached setters.
     */
    public void setAudioEnabled(boolean enabled) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetAudioEnabled(engineHandle, enabled);
    }

    public void setClientState(String state) {
        synchronized (this) {
            this.clientState = state;
        }
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetClientState(engineHandle, state);
    }

    /**
     * Wraps the listener in a new WeakReference. Passing null stops notifications, because get
     * then returns null.
     */
    public static void setParamListener(ParamListener listener) {
        paramListener = new WeakReference<>(listener);
    }

    /**
     * Looks up the weakly held listener and does nothing if none was set or it has been collected.
     */
    private static void notifyParamFloat(String key, float value) {
        ParamListener l = paramListener != null ? paramListener.get() : null;
        if (l != null) {
            l.onParamFloat(key, value);
        }
    }

    private static void notifyParamString(String key, String value) {
        ParamListener l = paramListener != null ? paramListener.get() : null;
        if (l != null) {
            l.onParamString(key, value);
        }
    }

    /**
     * Held strongly, unlike the param and state listeners, so this listener stays alive until it
     * is replaced.
     */
    public static void setOffsetListener(OffsetListener listener) {
        offsetListener = listener;
    }

    private static void notifyOffset(float x, float y) {
        if (offsetListener != null) {
            offsetListener.onOffset(x, y);
        }
    }

    public static void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * Maps id 0 to onStatus0 through id 4 to onStatus4. Any other id, or a missing listener, is
     * ignored.
     */
    private static void notifyStatus(int id) {
        if (statusListener != null) {
            switch (id) {
                case 0:
                    statusListener.onStatus0();
                    return;
                case 1:
                    statusListener.onStatus1();
                    return;
                case 2:
                    statusListener.onStatus2();
                    return;
                case 3:
                    statusListener.onStatus3();
                    return;
                case 4:
                    statusListener.onStatus4();
                    return;
            }
        }
    }

    public static void setStateListener(StateListener listener) {
        stateListener = new WeakReference<>(listener);
    }

    /**
     * Uses the same weak lookup as notifyParamFloat, and is skipped when no listener is set or it
     * has been collected.
     */
    private static void notifyState(boolean success, String message) {
        StateListener l = stateListener != null ? stateListener.get() : null;
        if (l != null) {
            l.onStateChanged(success, message);
        }
    }

    public void setFrontCamera(boolean frontCamera) {
        synchronized (this) {
            this.frontCamera = frontCamera;
        }
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetFrontCamera(engineHandle, frontCamera);
    }

    public void setDuringRecording(boolean isDuringRecording) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetDuringRecording(engineHandle, isDuringRecording);
    }

    public void setIsVideoPicFromAlbum(boolean enableVideoPicFromAlbum) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetIsVideoPicFromAlbum(engineHandle, enableVideoPicFromAlbum);
    }

    public void setIsVideoDialog(boolean isVideoDialog) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetIsVideoDialog(engineHandle, isVideoDialog);
    }

    public void enterNewRenderView() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.EnterNewRenderView(engineHandle);
    }

    public void quitVideoEditMode() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.QuitVideoEditMode(engineHandle);
    }

    public void gamePlayResumeFromBackground() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.GamePlayResumeFromBackground(engineHandle);
    }

    public void restartSticker() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.RestartSticker(engineHandle);
    }

    public void setPercentage(String key, float percentage) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetPercentage(engineHandle, key, percentage);
    }

    public void onTouchIcon() {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.OnTouchIcon(engineHandle);
    }

    public void onMultiTouch(int pointerNumber, int[] pointerId, int[] action, float[] x, float[] y, float[] pressure, float[] size, long eventTime) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.OnMultiTouch(engineHandle, pointerNumber, pointerId, action, x, y, pressure, size, eventTime);
    }

    /**
     * All four fields are written under one lock, so applyConfig never sends a mix of old and new
     * sticker values.
     */
    public void setStickerRect(float left, float top, float width, float height) {
        synchronized (this) {
            this.stickerLeft = left;
            this.stickerTop = top;
            this.stickerWidth = width;
            this.stickerHeight = height;
        }
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetStickerRect(engineHandle, left, top, width, height);
    }

    public void setScreenSize(float width, float height) {
        synchronized (this) {
            this.screenWidth = width;
            this.screenHeight = height;
        }
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetScreenSize(engineHandle, width, height);
    }

    public void setLocation(String location) {
        if (engineHandle == 0) {
            return;
        }
        EffectEngineJNI.SetLocation(engineHandle, location);
    }

    /**
     * Static and process-wide. The value is always stored but is forwarded only after some init
     * has run; before that, the first init sends it.
     */
    public static void setMaleMakeupEnabled(boolean enabled) {
        synchronized (EffectEngine.class) {
            maleMakeupEnabled = enabled;
        }
        if (!maleMakeupInitialized) {
            return;
        }
        EffectEngineJNI.SetMaleMakeupEnabled(enabled);
    }

    /**
     * Needs no engine handle; the audio calls go straight to the native library.
     */
    public static void soundTouchInit(int samplesRate, int channels) {
        EffectEngineJNI.SoundTouchInit(samplesRate, channels);
    }

    /**
     * Returns the array from the native call as is.
     */
    public static short[] processPcm(short[] pcm) {
        return EffectEngineJNI.ProcessPCM(pcm);
    }
}
