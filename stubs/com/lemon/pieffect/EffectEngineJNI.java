// Stand-in for the PIEffect native effect engine (libPIEffect is not present here): the same
// package-private entry points as the project's EffectEngineJNI, with no engine behind them.
// CreateEffectEngine answers 0, which EffectEngine takes as "no engine" and skips every later call.
package com.lemon.pieffect;

import com.lemon.pi.IAudioEngine;

import java.nio.ByteBuffer;

class EffectEngineJNI {
    static long CreateEffectEngine() {
        return 0;
    }

    static void RegisterExternalEngine(long engineHandle, long externalEngineHandle) {
    }

    static void DeleteEffectEngine(long engineHandle) {
    }

    static void DestroyExternalEngine(long engineHandle) {
    }

    static void Init(long engineHandle, String threadPriority, IAudioEngine iAudioEngine) {
    }

    static void Pause(long engineHandle) {
    }

    static void Resume(long engineHandle) {
    }

    static void Deinit(long engineHandle) {
    }

    static void Load(long engineHandle) {
    }

    static void Unload(long engineHandle) {
    }

    static void LoadEffect(long engineHandle, String effect, int order) {
    }

    static void UnloadEffect(long engineHandle, String effect) {
    }

    static void SetEffectEnabled(long engineHandle, String effect, boolean enabled) {
    }

    static void SetEffectOrder(long engineHandle, String effect, int order) {
    }

    static void SetCVBitmap(long engineHandle, ByteBuffer buffer, int format, int size) {
    }

    static void SetCVResult(long engineHandle, long cvIns, int width, int height, int angle, float mirror) {
    }

    static void DrawFrame(long engineHandle, int textureId, float[] matrix, double timestamp, int width, int height, int screenOrientation) {
    }

    static void SetFaceDeformationDegree(long engineHandle, String action, float degree) {
    }

    static void SetFilterEnabled(long engineHandle, String filters, boolean enabled) {
    }

    static void SetDeviceOrientation(long engineHandle, int deviceOrientation) {
    }

    static void SetAudioEnabled(long engineHandle, boolean enabled) {
    }

    static void SetClientState(long engineHandle, String state) {
    }

    static void SetFrontCamera(long engineHandle, boolean frontCamera) {
    }

    static void SetDuringRecording(long engineHandle, boolean isDuringRecording) {
    }

    static void SetIsVideoPicFromAlbum(long engineHandle, boolean enableVideoPicFromAlbum) {
    }

    static void SetIsVideoDialog(long engineHandle, boolean isVideoDialog) {
    }

    static void EnterNewRenderView(long engineHandle) {
    }

    static void QuitVideoEditMode(long engineHandle) {
    }

    static void GamePlayResumeFromBackground(long engineHandle) {
    }

    static void RestartSticker(long engineHandle) {
    }

    static void SetPercentage(long engineHandle, String key, float percentage) {
    }

    static void OnTouchIcon(long engineHandle) {
    }

    static void OnMultiTouch(long engineHandle, int pointerNumber, int[] pointerId, int[] action, float[] x, float[] y, float[] pressure, float[] size, long eventTime) {
    }

    static void SetStickerRect(long engineHandle, float left, float top, float width, float height) {
    }

    static void SetScreenSize(long engineHandle, float width, float height) {
    }

    static void SetLocation(long engineHandle, String location) {
    }

    static void SetMaleMakeupEnabled(boolean enabled) {
    }

    static void SoundTouchInit(int sampleRate, int channels) {
    }

    static short[] ProcessPCM(short[] pcm) {
        return pcm;
    }

}
