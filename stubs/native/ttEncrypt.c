/* Stand-in for the native libttEncrypt library: the analytics SDK's payload encryption behind the
 * project's com.bytedance.tea.frameworks.core.encrypt.TTEncryptUtils, which cannot be had. It does
 * not encrypt: ttEncrypt answers null, which TTEncryptUtils.encrypt passes on as its failure. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_bytedance_tea_frameworks_core_encrypt_TTEncryptUtils_ttEncrypt(JNIEnv *env, jclass c,
        jbyteArray content, jint length) {
    return NULL;
}
