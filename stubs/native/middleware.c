/* Stand-in for the native libmiddleware library: the effect middleware behind the project's
 * com.lemon.faceu.plugin.camera.middleware.MiddlewareJni, which sits on the effect engine. There
 * is no engine here (PIEffect's CreateEffectEngine answers 0), so createEngine answers 0 too, effects
 * are not applied, and the engine reports no effects: an empty status list and no parameters. */
#include <jni.h>

static jobject new_empty(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    return c ? (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V")) : NULL;
}

JNIEXPORT void JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_init(JNIEnv *env, jclass c, jint initMode) {
}

JNIEXPORT jlong JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_createEngine(JNIEnv *env, jclass c,
        jlong effectEngineHandle, jint engineType) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_applyEffect(JNIEnv *env, jclass c,
        jlong handle, jstring path, jstring hairColorConfigPath, jint effectType, jint effectId, jint version) {
}

JNIEXPORT void JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_unapplyEffect(JNIEnv *env, jclass c,
        jlong handle, jint effectType) {
}

JNIEXPORT jobject JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_getEffectStatus(JNIEnv *env, jclass c,
        jlong handle) {
    return new_empty(env, "java/util/ArrayList");
}

JNIEXPORT void JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_clearAllEffectNode(JNIEnv *env, jclass c,
        jlong handle) {
}

JNIEXPORT jobject JNICALL Java_com_lemon_faceu_plugin_camera_middleware_MiddlewareJni_getEffectParams(JNIEnv *env, jclass c,
        jlong handle, jstring path) {
    return new_empty(env, "java/util/HashMap");
}
