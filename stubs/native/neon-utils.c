/* Stand-in for the native libneon-utils library: the NEON pixel helpers that the project's
 * com.lm.camerabase.utils.JniEntryV2 loads before yuv_v2. No Java class declares a native of its
 * own here; JniEntryV2's natives are in yuv_v2.c. The library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
