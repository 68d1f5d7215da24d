/* Stand-in for the native libpbo library: the pixel-buffer-object reads behind the project's
 * com.lemon.faceu.sdk.utils.PboUtils. They need the GL context of the render thread, which there
 * is none of here: glReadPixels reads nothing and copyPixels leaves result as it is. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_lemon_faceu_sdk_utils_PboUtils_glReadPixels(JNIEnv *env, jclass c, jint index, jint w,
        jint h, jint type, jint format, jint size) {
}

JNIEXPORT void JNICALL Java_com_lemon_faceu_sdk_utils_PboUtils_copyPixels(JNIEnv *env, jclass c, jint w, jint h,
        jbyteArray result) {
}
