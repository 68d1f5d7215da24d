/*
 * Declares the native entry points behind EffectEngine and loads the PIEffect library when the
 * class is first initialized. Every method is static and package-private, so only classes in this
 * package can call them. Most take an engine handle from CreateEffectEngine as their first
 * argument; SetMaleMakeupEnabled, SoundTouchInit and ProcessPCM take none.
 */
package com.lemon.pieffect;

import com.lemon.pi.IAudioEngine;

import java.nio.ByteBuffer;

class EffectEngineJNI {

    static {
        // If the library cannot be loaded, this throws UnsatisfiedLinkError during class
        // initialization, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("PIEffect");
    }

    /**
     * EffectEngine treats a returned 0 as no engine and then skips every per-engine call.
     */
    static native long CreateEffectEngine();

    /**
     * externalEngineHandle is 0 when no external engine was set before init.
     */
    static native void RegisterExternalEngine(long engineHandle, long externalEngineHandle);

    static native void DeleteEffectEngine(long engineHandle);

    static native void DestroyExternalEngine(long engineHandle);

    static native void Init(long engineHandle, String threadPriority, IAudioEngine iAudioEngine);

    static native void Pause(long engineHandle);

    static native void Resume(long engineHandle);

    static native void Deinit(long engineHandle);

    static native void Load(long engineHandle);

    static native void Unload(long engineHandle);

    static native void LoadEffect(long engineHandle, String effect, int order);

    static native void UnloadEffect(long engineHandle, String effect);

    static native void SetEffectEnabled(long engineHandle, String effect, boolean enabled);

    static native void SetEffectOrder(long engineHandle, String effect, int order);

    static native void SetCVBitmap(long engineHandle, ByteBuffer buffer, int format, int size);

    static native void SetCVResult(long engineHandle, long cvIns, int width, int height, int angle, float mirror);

    /**
     * matrix may be null, because the EffectEngine overload without a matrix passes null.
     */
    static native void DrawFrame(long engineHandle, int textureId, float[] matrix, double timestamp,
                                 int width, int height, int screenOrientation);

    static native void SetFaceDeformationDegree(long engineHandle, String action, float degree);

    static native void SetFilterEnabled(long engineHandle, String filters, boolean enabled);

    static native void SetDeviceOrientation(long engineHandle, int deviceOrientation);

    static native void SetAudioEnabled(long engineHandle, boolean enabled);

    static native void SetClientState(long engineHandle, String state);

    static native void SetFrontCamera(long engineHandle, boolean frontCamera);

    static native void SetDuringRecording(long engineHandle, boolean isDuringRecording);

    static native void SetIsVideoPicFromAlbum(long engineHandle, boolean enableVideoPicFromAlbum);

    static native void SetIsVideoDialog(long engineHandle, boolean isVideoDialog);

    static native void EnterNewRenderView(long engineHandle);

    static native void QuitVideoEditMode(long engineHandle);

    static native void GamePlayResumeFromBackground(long engineHandle);

    static native void RestartSticker(long engineHandle);

    static native void SetPercentage(long engineHandle, String key, float percentage);

    static native void OnTouchIcon(long engineHandle);

    static native void OnMultiTouch(long engineHandle, int pointerNumber, int[] pointerId, int[] action, float[] x, float[] y, float[] pressure, float[] size, long eventTime);

    static native void SetStickerRect(long engineHandle, float left, float top, float width, float height);

    static native void SetScreenSize(long engineHandle, float width, float height);

    static native void SetLocation(long engineHandle, String location);

    /**
     * Process-wide and takes no handle. EffectEngine forwards it only after the first init has
     * run.
     */
    static native void SetMaleMakeupEnabled(boolean enabled);

    static native void SoundTouchInit(int sampleRate, int channels);

    /**
     * EffectEngine.processPcm returns this result to its caller unchanged.
     */
    static native short[] ProcessPCM(short[] pcm);
}
