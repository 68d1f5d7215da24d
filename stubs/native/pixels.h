/* Shared by the native stand-ins (yuv_v2.c, turbojpeg.c): nearest-neighbour clip, scale, rotate and
 * mirror of one pixel plane, BT.601 YUV to RGB, and the Bitmap calls. A rotation is clockwise in
 * degrees (0, 90, 180, 270); the mirror and flip are applied to the rotated picture. */
#ifndef STANDIN_PIXELS_H
#define STANDIN_PIXELS_H
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int sw, sh;         /* source size */
    int rot;            /* 0, 90, 180 or 270 */
    int mirror, flip;   /* left-right, top-bottom, after rotating */
    int cx, cy, cw, ch; /* the part of the rotated picture that is kept */
    int dw, dh;         /* destination size */
} xform;

static inline int norm_rot(int r) { r %= 360; if (r < 0) r += 360; return r / 90 * 90; }

/* Whole rotated picture, or with clip the centred part that has the destination's aspect. */
static inline xform make_xform(int sw, int sh, int rot, int mirror, int flip, int clip, int dw, int dh) {
    xform t = { sw, sh, norm_rot(rot), mirror, flip, 0, 0, 0, 0, dw, dh };
    int rw = t.rot % 180 ? sh : sw, rh = t.rot % 180 ? sw : sh;
    t.cw = rw; t.ch = rh;
    if (clip && dw > 0 && dh > 0) {
        if ((int64_t) rw * dh > (int64_t) rh * dw) t.cw = (int) ((int64_t) rh * dw / dh);
        else t.ch = (int) ((int64_t) rw * dh / dw);
        t.cx = (rw - t.cw) / 2; t.cy = (rh - t.ch) / 2;
    }
    return t;
}

/* The source pixel that destination pixel (x, y) shows. */
static inline void src_xy(const xform *t, int x, int y, int *sx, int *sy) {
    int rw = t->rot % 180 ? t->sh : t->sw, rh = t->rot % 180 ? t->sw : t->sh;
    int rx = t->cx + (int) ((int64_t) x * t->cw / t->dw);
    int ry = t->cy + (int) ((int64_t) y * t->ch / t->dh);
    if (t->mirror) rx = rw - 1 - rx;
    if (t->flip) ry = rh - 1 - ry;
    switch (t->rot) {
    case 90:  *sx = ry;             *sy = t->sh - 1 - rx; break;
    case 180: *sx = t->sw - 1 - rx; *sy = t->sh - 1 - ry; break;
    case 270: *sx = t->sw - 1 - ry; *sy = rx;             break;
    default:  *sx = rx;             *sy = ry;
    }
}

/* Plane of bpp bytes a pixel (RGBA: 4, interleaved chroma: 2, Y/U/V: 1). */
static inline void transform_plane(const uint8_t *src, int bpp, const xform *t, uint8_t *dst) {
    for (int y = 0; y < t->dh; y++)
        for (int x = 0; x < t->dw; x++) {
            int sx, sy;
            src_xy(t, x, y, &sx, &sy);
            memcpy(dst + ((size_t) y * t->dw + x) * bpp, src + ((size_t) sy * t->sw + sx) * bpp, bpp);
        }
}

static inline uint8_t clamp255(int v) { return v < 0 ? 0 : v > 255 ? 255 : (uint8_t) v; }

/* BT.601 video range, into R, G, B, A bytes. */
static inline void yuv_to_rgba(int y, int u, int v, uint8_t *out) {
    int c = 298 * (y - 16), d = u - 128, e = v - 128;
    out[0] = clamp255((c + 409 * e + 128) >> 8);
    out[1] = clamp255((c - 100 * d - 208 * e + 128) >> 8);
    out[2] = clamp255((c + 516 * d + 128) >> 8);
    out[3] = 255;
}

/* Bitmap pixels as R, G, B, A bytes through Bitmap.getPixels / setPixels (ARGB ints), which work
 * whatever the Bitmap is backed by. */
static inline int bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h) {
    jclass c = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

static inline jintArray rgba_to_colors(JNIEnv *env, const uint8_t *rgba, int n) {
    jintArray arr = (*env)->NewIntArray(env, n);
    if (!arr) return NULL;
    jint *c = (*env)->GetIntArrayElements(env, arr, NULL);
    for (int i = 0; i < n; i++, rgba += 4)
        c[i] = (jint) ((uint32_t) rgba[3] << 24 | (uint32_t) rgba[0] << 16 | (uint32_t) rgba[1] << 8 | rgba[2]);
    (*env)->ReleaseIntArrayElements(env, arr, c, 0);
    return arr;
}

/* Writes w x h R, G, B, A pixels into the top-left of a mutable bitmap. */
static inline int rgba_to_bitmap(JNIEnv *env, const uint8_t *rgba, jobject bitmap, int w, int h) {
    jintArray colors = rgba_to_colors(env, rgba, w * h);
    if (!colors) return -1;
    jclass c = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
                           colors, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, colors);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* The whole bitmap as R, G, B, A bytes (malloc'd; the caller frees it). */
static inline uint8_t *bitmap_to_rgba(JNIEnv *env, jobject bitmap, int w, int h) {
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (!arr) return NULL;
    jclass c = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
    uint8_t *rgba = (*env)->ExceptionCheck(env) ? NULL : malloc((size_t) w * h * 4);
    if (rgba) {
        jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
        for (int i = 0; i < w * h; i++) {
            uint32_t p = (uint32_t) px[i];
            rgba[i * 4] = p >> 16; rgba[i * 4 + 1] = p >> 8; rgba[i * 4 + 2] = p; rgba[i * 4 + 3] = p >> 24;
        }
        (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    }
    (*env)->DeleteLocalRef(env, arr);
    return rgba;
}
#endif
