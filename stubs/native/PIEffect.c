/* Stand-in for the native libPIEffect library: the effect engine behind the project's
 * com.lemon.pieffect.EffectEngineJNI. There is no engine here. CreateEffectEngine answers 0, which
 * EffectEngine takes as "no engine" and so skips every engine call; the calls without a handle
 * (male make-up switch, SoundTouch set-up) do nothing, and ProcessPCM hands back the samples
 * unchanged, in a new array as its callers expect. */
#include <jni.h>

#define NOOP(name, ...) \
    JNIEXPORT void JNICALL Java_com_lemon_pieffect_EffectEngineJNI_##name(JNIEnv *env, jclass c, __VA_ARGS__) {}

JNIEXPORT jlong JNICALL Java_com_lemon_pieffect_EffectEngineJNI_CreateEffectEngine(JNIEnv *env, jclass c) {
    return 0;
}

NOOP(RegisterExternalEngine, jlong engineHandle, jlong externalEngineHandle)
NOOP(DeleteEffectEngine, jlong engineHandle)
NOOP(DestroyExternalEngine, jlong engineHandle)
NOOP(Init, jlong engineHandle, jstring threadPriority, jobject iAudioEngine)
NOOP(Pause, jlong engineHandle)
NOOP(Resume, jlong engineHandle)
NOOP(Deinit, jlong engineHandle)
NOOP(Load, jlong engineHandle)
NOOP(Unload, jlong engineHandle)
NOOP(LoadEffect, jlong engineHandle, jstring effect, jint order)
NOOP(UnloadEffect, jlong engineHandle, jstring effect)
NOOP(SetEffectEnabled, jlong engineHandle, jstring effect, jboolean enabled)
NOOP(SetEffectOrder, jlong engineHandle, jstring effect, jint order)
NOOP(SetCVBitmap, jlong engineHandle, jobject buffer, jint format, jint size)
NOOP(SetCVResult, jlong engineHandle, jlong cvIns, jint width, jint height, jint angle, jfloat mirror)
NOOP(DrawFrame, jlong engineHandle, jint textureId, jfloatArray matrix, jdouble timestamp, jint width, jint height, jint screenOrientation)
NOOP(SetFaceDeformationDegree, jlong engineHandle, jstring action, jfloat degree)
NOOP(SetFilterEnabled, jlong engineHandle, jstring filters, jboolean enabled)
NOOP(SetDeviceOrientation, jlong engineHandle, jint deviceOrientation)
NOOP(SetAudioEnabled, jlong engineHandle, jboolean enabled)
NOOP(SetClientState, jlong engineHandle, jstring state)
NOOP(SetFrontCamera, jlong engineHandle, jboolean frontCamera)
NOOP(SetDuringRecording, jlong engineHandle, jboolean isDuringRecording)
NOOP(SetIsVideoPicFromAlbum, jlong engineHandle, jboolean enableVideoPicFromAlbum)
NOOP(SetIsVideoDialog, jlong engineHandle, jboolean isVideoDialog)
NOOP(EnterNewRenderView, jlong engineHandle)
NOOP(QuitVideoEditMode, jlong engineHandle)
NOOP(GamePlayResumeFromBackground, jlong engineHandle)
NOOP(RestartSticker, jlong engineHandle)
NOOP(SetPercentage, jlong engineHandle, jstring key, jfloat percentage)
NOOP(OnTouchIcon, jlong engineHandle)
NOOP(OnMultiTouch, jlong engineHandle, jint pointerNumber, jintArray pointerId, jintArray action, jfloatArray x, jfloatArray y, jfloatArray pressure, jfloatArray size, jlong eventTime)
NOOP(SetStickerRect, jlong engineHandle, jfloat left, jfloat top, jfloat width, jfloat height)
NOOP(SetScreenSize, jlong engineHandle, jfloat width, jfloat height)
NOOP(SetLocation, jlong engineHandle, jstring location)
NOOP(SetMaleMakeupEnabled, jboolean enabled)
NOOP(SoundTouchInit, jint sampleRate, jint channels)

JNIEXPORT jshortArray JNICALL Java_com_lemon_pieffect_EffectEngineJNI_ProcessPCM(JNIEnv *env, jclass c, jshortArray pcm) {
    if (!pcm) return NULL;
    jsize n = (*env)->GetArrayLength(env, pcm);
    jshortArray out = (*env)->NewShortArray(env, n);
    jshort *s = out ? (*env)->GetShortArrayElements(env, pcm, NULL) : NULL;
    if (s) {
        (*env)->SetShortArrayRegion(env, out, 0, n, s);
        (*env)->ReleaseShortArrayElements(env, pcm, s, JNI_ABORT);
    }
    return out;
}
