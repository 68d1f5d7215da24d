/* Stand-in for the native libturbojpeg glue library that the project's
 * com.lm.camerabase.utils.TJpegUtils loads as "turbojpeg": its JNI functions, doing the JPEG work
 * through Debian's real TurboJPEG (libturbojpeg.so.0, package libturbojpeg0-dev).
 * Decoded pictures are R, G, B, A bytes; nativeDecodeJpeg hands them out as a malloc'd native
 * buffer (JniEntry.free below releases it). */
/* link: -l:libturbojpeg.so.0 */
#include <stdio.h>
#include <turbojpeg.h>
#include "pixels.h"

/* Decodes the whole JPEG to RGBA (malloc'd); NULL on failure. */
static uint8_t *decode_rgba(JNIEnv *env, jbyteArray jpeg, jint len, int *w, int *h) {
    uint8_t *out = NULL;
    int sub, cs;
    if (!jpeg || len <= 0 || (*env)->GetArrayLength(env, jpeg) < len) return NULL;
    tjhandle tj = tjInitDecompress();
    jbyte *src = (*env)->GetByteArrayElements(env, jpeg, NULL);
    if (tj && src && tjDecompressHeader3(tj, (unsigned char *) src, len, w, h, &sub, &cs) == 0
        && (out = malloc((size_t) *w * *h * 4))
        && tjDecompress2(tj, (unsigned char *) src, len, out, *w, 0, *h, TJPF_RGBA, 0) != 0
        && tjGetErrorCode(tj) != TJERR_WARNING) {  /* a warning (e.g. a truncated file) still gives a picture */
        free(out);
        out = NULL;
    }
    if (src) (*env)->ReleaseByteArrayElements(env, jpeg, src, JNI_ABORT);
    if (tj) tjDestroy(tj);
    return out;
}

/* The native RGBA buffer's address, and the size in widthHeight[0], [1]; 0 when it cannot decode. */
JNIEXPORT jlong JNICALL Java_com_lm_camerabase_utils_TJpegUtils_nativeDecodeJpeg(JNIEnv *env, jclass c, jbyteArray jpeg,
        jint len, jintArray wh) {
    int w = 0, h = 0;
    uint8_t *rgba = decode_rgba(env, jpeg, len, &w, &h);
    jint size[2] = { rgba ? w : 0, rgba ? h : 0 };
    if (wh && (*env)->GetArrayLength(env, wh) >= 2) (*env)->SetIntArrayRegion(env, wh, 0, 2, size);
    return (jlong) (intptr_t) rgba;
}

/* The bitmap as a JPEG file at dstPath; 0 on success, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_TJpegUtils_nativeCompress(JNIEnv *env, jclass c, jobject bitmap,
        jint quality, jstring dstPath) {
    int w, h, r = -1;
    if (!bitmap || !dstPath || bitmap_size(env, bitmap, &w, &h) || w <= 0 || h <= 0) return -1;
    uint8_t *rgba = bitmap_to_rgba(env, bitmap, w, h);
    unsigned char *jpeg = NULL;
    unsigned long size = 0;
    tjhandle tj = tjInitCompress();
    if (rgba && tj && tjCompress2(tj, rgba, w, 0, h, TJPF_RGBA, &jpeg, &size, TJSAMP_420, quality, 0) == 0) {
        const char *path = (*env)->GetStringUTFChars(env, dstPath, NULL);
        FILE *f = path ? fopen(path, "wb") : NULL;
        if (f) {
            r = fwrite(jpeg, 1, size, f) == size ? 0 : -1;
            if (fclose(f) != 0) r = -1;
        }
        if (path) (*env)->ReleaseStringUTFChars(env, dstPath, path);
    }
    tjFree(jpeg);
    if (tj) tjDestroy(tj);
    free(rgba);
    return r;
}

/* TJpegUtils names the last three width, height, saclingFactor; its one caller
 * (GalleryPictureImageLoader) passes the picture's rotation, then the output width and height, with
 * rgba sized for them. So: decode, rotate clockwise, scale into rgba as R, G, B, A bytes. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_TJpegUtils_nativeDecodeToAbgr(JNIEnv *env, jclass c, jbyteArray jpeg,
        jbyteArray rgba, jint len, jint rotation, jint dw, jint dh) {
    int w, h;
    uint8_t *pic = decode_rgba(env, jpeg, len, &w, &h);
    if (pic && rgba && dw > 0 && dh > 0 && (*env)->GetArrayLength(env, rgba) >= (jsize) dw * dh * 4) {
        jbyte *out = (*env)->GetByteArrayElements(env, rgba, NULL);
        if (out) {
            xform t = make_xform(w, h, rotation, 0, 0, 0, dw, dh);
            transform_plane(pic, 4, &t, (uint8_t *) out);
            (*env)->ReleaseByteArrayElements(env, rgba, out, 0);
        }
    }
    free(pic);
}

/* A new ARGB_8888 Bitmap of the JPEG; null when it cannot decode. */
JNIEXPORT jobject JNICALL Java_com_lm_camerabase_utils_TJpegUtils_nativeDecode(JNIEnv *env, jclass c, jbyteArray jpeg, jint len) {
    int w, h;
    uint8_t *pic = decode_rgba(env, jpeg, len, &w, &h);
    jobject bitmap = NULL;
    jintArray colors = pic ? rgba_to_colors(env, pic, w * h) : NULL;
    free(pic);
    if (colors) {
        jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
        jclass cc = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
        jobject argb = (*env)->GetStaticObjectField(env, cc,
                (*env)->GetStaticFieldID(env, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
        bitmap = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc, "createBitmap",
                "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), colors, w, h, argb);
    }
    return bitmap;
}

/* Releases a native picture buffer handed out by nativeDecodeJpeg (DecodedImage calls it). */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntry_free(JNIEnv *env, jclass c, jlong ptr) {
    free((void *) (intptr_t) ptr);
}
