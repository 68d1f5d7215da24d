/* Stand-in for the native libyuv_v2 library: the YUV / RGBA helpers behind the project's
 * com.lm.camerabase.utils.JniYuvEntry and JniEntryV2 natives (JniEntryV2 loads neon-utils first,
 * then this). Done plainly in C: NV21 / YV12 / I420 to RGBA (BT.601 video range), crops, and
 * nearest-neighbour rotate (clockwise degrees), mirror and scale. Names follow the libyuv habit:
 * "Abgr" is R, G, B, A in memory, "Argb" is B, G, R, A. Native pixel buffers (addresses) hold
 * R, G, B, A bytes, as turbojpeg's nativeDecodeJpeg makes them. Each int-returning call answers 0,
 * or -1 when an array is missing or too short. */
#include "pixels.h"

enum { NV21, YV12, I420 };

typedef struct { JNIEnv *env; jbyteArray arr; jbyte *p; jint mode; } pin;

/* Pins a byte array of at least need bytes; NULL when it is null or too short. */
static uint8_t *get(JNIEnv *env, jbyteArray arr, int64_t need, pin *pn, jint mode) {
    pn->env = env; pn->arr = arr; pn->p = NULL; pn->mode = mode;
    if (arr && need >= 0 && (*env)->GetArrayLength(env, arr) >= need)
        pn->p = (*env)->GetByteArrayElements(env, arr, NULL);
    return (uint8_t *) pn->p;
}
static void put(pin *pn) { if (pn->p) (*pn->env)->ReleaseByteArrayElements(pn->env, pn->arr, pn->p, pn->mode); }
#define IN JNI_ABORT
#define OUT 0

/* YUV picture to 4-byte pixels, through the transform; bgra swaps R and B. */
static void yuv_transform(const uint8_t *src, int fmt, const xform *t, uint8_t *dst, int bgra) {
    int sw = t->sw, sh = t->sh, cw = sw / 2, csize = cw * (sh / 2);
    const uint8_t *c0 = src + (size_t) sw * sh;
    for (int y = 0; y < t->dh; y++)
        for (int x = 0; x < t->dw; x++) {
            int sx, sy, u, v;
            src_xy(t, x, y, &sx, &sy);
            size_t ci = (size_t) (sy / 2) * cw + sx / 2;
            if (fmt == NV21) { v = c0[ci * 2]; u = c0[ci * 2 + 1]; }
            else if (fmt == YV12) { v = c0[ci]; u = c0[csize + ci]; }
            else { u = c0[ci]; v = c0[csize + ci]; }
            uint8_t *o = dst + ((size_t) y * t->dw + x) * 4;
            yuv_to_rgba(src[(size_t) sy * sw + sx], u, v, o);
            if (bgra) { uint8_t r = o[0]; o[0] = o[2]; o[2] = r; }
        }
}

static jint yuv_call(JNIEnv *env, jbyteArray data, int fmt, int w, int h, int rot, int mirror, int flip,
                     jbyteArray dest, int dw, int dh, int bgra) {
    pin a, b;
    uint8_t *s = get(env, data, (int64_t) w * h * 3 / 2, &a, IN), *d = get(env, dest, (int64_t) dw * dh * 4, &b, OUT);
    jint r = -1;
    if (s && d && w > 0 && h > 0) {
        xform t = make_xform(w, h, rot, mirror, flip, 0, dw, dh);
        yuv_transform(s, fmt, &t, d, bgra);
        r = 0;
    }
    put(&a); put(&b);
    return r;
}

/* One plane of bpp bytes a pixel, rotated, mirrored and scaled. */
static jint plane_call(JNIEnv *env, jbyteArray data, int bpp, int w, int h, int rot, int mirror, int flip,
                       jbyteArray dest, int dw, int dh) {
    pin a, b;
    uint8_t *s = get(env, data, (int64_t) w * h * bpp, &a, IN), *d = get(env, dest, (int64_t) dw * dh * bpp, &b, OUT);
    jint r = -1;
    if (s && d && w > 0 && h > 0) {
        xform t = make_xform(w, h, rot, mirror, flip, 0, dw, dh);
        transform_plane(s, bpp, &t, d);
        r = 0;
    }
    put(&a); put(&b);
    return r;
}

/* NV21 region (left, top, cw x ch; left and top taken even) copied out. */
static jint clip_nv21(JNIEnv *env, jbyteArray data, int w, int h, jbyteArray dest, int left, int top, int cw, int ch) {
    pin a, b;
    left &= ~1; top &= ~1;
    uint8_t *s = get(env, data, (int64_t) w * h * 3 / 2, &a, IN), *d = get(env, dest, (int64_t) cw * ch * 3 / 2, &b, OUT);
    jint r = -1;
    if (s && d && left >= 0 && top >= 0 && left + cw <= w && top + ch <= h) {
        for (int y = 0; y < ch; y++) memcpy(d + (size_t) y * cw, s + (size_t) (top + y) * w + left, cw);
        for (int y = 0; y < ch / 2; y++)
            memcpy(d + (size_t) cw * ch + (size_t) y * cw, s + (size_t) w * h + (size_t) (top / 2 + y) * w + left, cw);
        r = 0;
    }
    put(&a); put(&b);
    return r;
}

static void invert_rows(uint8_t *p, int stride, int rows) {
    uint8_t *line = malloc(stride);
    for (int t = 0, b = rows - 1; line && t < b; t++, b--) {
        memcpy(line, p + (size_t) t * stride, stride);
        memcpy(p + (size_t) t * stride, p + (size_t) b * stride, stride);
        memcpy(p + (size_t) b * stride, line, stride);
    }
    free(line);
}

static jint invert_rgba(JNIEnv *env, jbyteArray data, int w, int h) {
    pin a;
    if (h < 0) h = -h;
    uint8_t *p = get(env, data, (int64_t) w * h * 4, &a, OUT);
    if (p) invert_rows(p, w * 4, h);
    put(&a);
    return p ? 0 : -1;
}

/* ---- com.lm.camerabase.utils.JniYuvEntry ---- */

JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_clipNv21(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jbyteArray dest, jint left, jint top, jint cw, jint ch) {
    return clip_nv21(env, data, w, h, dest, left, top, cw, ch);
}

/* The centred dw x dh of a w x h NV21 picture (ClipFrame.cropToAspect passes the sizes so). */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_cropNv21(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jbyteArray dest, jint dw, jint dh) {
    return clip_nv21(env, data, w, h, dest, (w - dw) / 2, (h - dh) / 2, dw, dh);
}

/* The centred dw x dh of a w x h YV12 picture. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_cropYv12(JNIEnv *env, jclass c, jbyteArray src,
        jint w, jint h, jbyteArray dest, jint dw, jint dh) {
    pin a, b;
    int left = ((w - dw) / 2) & ~1, top = ((h - dh) / 2) & ~1;
    uint8_t *s = get(env, src, (int64_t) w * h * 3 / 2, &a, IN), *d = get(env, dest, (int64_t) dw * dh * 3 / 2, &b, OUT);
    jint r = -1;
    if (s && d && left >= 0 && top >= 0) {
        for (int y = 0; y < dh; y++) memcpy(d + (size_t) y * dw, s + (size_t) (top + y) * w + left, dw);
        for (int p = 0; p < 2; p++)
            for (int y = 0; y < dh / 2; y++)
                memcpy(d + (size_t) dw * dh + (size_t) p * (dw / 2) * (dh / 2) + (size_t) y * (dw / 2),
                       s + (size_t) w * h + (size_t) p * (w / 2) * (h / 2) + (size_t) (top / 2 + y) * (w / 2) + left / 2, dw / 2);
        r = 0;
    }
    put(&a); put(&b);
    return r;
}

JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_nv21ToAbgr(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jbyteArray dest) {
    return yuv_call(env, data, NV21, w, h, 0, 0, 0, dest, w, h, 0);
}
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_yv12ToArgb(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jbyteArray dest) {
    return yuv_call(env, data, YV12, w, h, 0, 0, 0, dest, w, h, 1);
}
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_i420ToArgb(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jbyteArray dest) {
    return yuv_call(env, data, I420, w, h, 0, 0, 0, dest, w, h, 1);
}
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_nv21ToArgb(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h, jbyteArray dest) {
    return yuv_call(env, data, NV21, w, h, 0, 0, 0, dest, w, h, 1);
}

/* Rows top to bottom, in place; a negative height (as the callers pass) means the same. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_invertRgba(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {
    return invert_rgba(env, data, w, h);
}

/* flags: rotation; vertical: upside down after rotating. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_yv12RotateAndScaleToAbgr(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jint flags, jboolean vertical, jbyteArray out, jint dw, jint dh) {
    return yuv_call(env, data, YV12, w, h, flags, 0, vertical, out, dw, dh, 0);
}

/* front: mirrored left-right after rotating. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_rgbaRotateAndScale(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jint orientation, jboolean front, jbyteArray dest, jint dw, jint dh) {
    return plane_call(env, data, 4, w, h, orientation, front, 0, dest, dw, dh);
}

/* The first two sizes are the source picture's. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_nv21RotateAndScaleToAbgr(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jint orientation, jboolean front, jbyteArray dest, jint dw, jint dh) {
    return yuv_call(env, data, NV21, w, h, orientation, front, 0, dest, dw, dh, 0);
}

/* The native RGBA picture at addr, rotated by flags, its centred part of the destination's aspect
 * scaled into out (dw x dh), upside down when vertical. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_rgbaClipScaleRotate(JNIEnv *env, jclass c, jlong addr,
        jint w, jint h, jbyteArray out, jint dw, jint dh, jint flags, jboolean vertical) {
    pin b;
    uint8_t *d = get(env, out, (int64_t) dw * dh * 4, &b, OUT);
    jint r = -1;
    if (addr && d && w > 0 && h > 0) {
        xform t = make_xform(w, h, flags, 0, vertical, 1, dw, dh);
        transform_plane((const uint8_t *) (intptr_t) addr, 4, &t, d);
        r = 0;
    }
    put(&b);
    return r;
}

/* byteLength bytes from the native buffer at addr into a direct ByteBuffer. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_memcpy(JNIEnv *env, jclass c, jlong addr, jobject buf, jint len) {
    void *d = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (!addr || !d || len < 0 || (*env)->GetDirectBufferCapacity(env, buf) < len) return -1;
    memcpy(d, (const void *) (intptr_t) addr, len);
    return 0;
}

/* The w x h native RGBA picture at addr into the bitmap. */
JNIEXPORT jint JNICALL Java_com_lm_camerabase_utils_JniYuvEntry_copyToBitmap(JNIEnv *env, jclass c, jlong addr, jobject bitmap, jint w, jint h) {
    if (!addr || !bitmap) return -1;
    return rgba_to_bitmap(env, (const uint8_t *) (intptr_t) addr, bitmap, w, h);
}

/* ---- com.lm.camerabase.utils.JniEntryV2 (flip: mirrored left-right after rotating) ---- */

JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_NeonRGBAScaleAndRotate(JNIEnv *env, jclass c, jbyteArray in,
        jint w, jint h, jint rot, jboolean flip, jbyteArray out, jint dw, jint dh) {
    plane_call(env, in, 4, w, h, rot, flip, 0, out, dw, dh);
}

JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_invertRgba(JNIEnv *env, jclass c, jbyteArray data, jint w, jint h) {
    invert_rgba(env, data, w, h);
}

/* RGBA bytes of a (mapped) pixel buffer into the bitmap, as many whole rows as length holds. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_copyPixelsFromPBOByteBuffer(JNIEnv *env, jclass c, jobject bitmap,
        jobject buf, jint length) {
    int w, h;
    const uint8_t *s = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
    if (!s || !bitmap || bitmap_size(env, bitmap, &w, &h) || w <= 0) return;
    if (h > length / (w * 4)) h = length / (w * 4);
    if (h > 0) rgba_to_bitmap(env, s, bitmap, w, h);
}

/* Reads into the bound pixel buffer object on the GL thread; there is no GL context here. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_glReadPixels(JNIEnv *env, jclass c, jint x, jint y,
        jint w, jint h, jint format, jint type) {
}

JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_rgbaRotateAndScale(JNIEnv *env, jclass c, jbyteArray in,
        jint w, jint h, jint rot, jboolean flip, jbyteArray out, jint dw, jint dh) {
    plane_call(env, in, 4, w, h, rot, flip, 0, out, dw, dh);
}

/* NV21 in, NV21 out: the Y plane and the interleaved VU plane each rotated and scaled. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_nv21RotateAndScale(JNIEnv *env, jclass c, jbyteArray in,
        jint w, jint h, jint rot, jboolean flip, jbyteArray out, jint dw, jint dh) {
    pin a, b;
    uint8_t *s = get(env, in, (int64_t) w * h * 3 / 2, &a, IN), *d = get(env, out, (int64_t) dw * dh * 3 / 2, &b, OUT);
    if (s && d && w > 1 && h > 1 && dw > 1 && dh > 1) {
        xform ty = make_xform(w, h, rot, flip, 0, 0, dw, dh), tc = make_xform(w / 2, h / 2, rot, flip, 0, 0, dw / 2, dh / 2);
        transform_plane(s, 1, &ty, d);
        transform_plane(s + (size_t) w * h, 2, &tc, d + (size_t) dw * dh);
    }
    put(&a); put(&b);
}

JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_YUVtoRGBA(JNIEnv *env, jclass c, jbyteArray yuv, jint w, jint h, jbyteArray out) {
    yuv_call(env, yuv, NV21, w, h, 0, 0, 0, out, w, h, 0);
}

/* The same NV21 to RGBA conversion. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_YUVtoRGBACC(JNIEnv *env, jclass c, jbyteArray yuv, jint w, jint h, jbyteArray out) {
    yuv_call(env, yuv, NV21, w, h, 0, 0, 0, out, w, h, 0);
}

/* NV21 into its Y plane and separate V and U planes. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_splitNV21Plane(JNIEnv *env, jclass c, jbyteArray data,
        jbyteArray yp, jbyteArray vp, jbyteArray up, jint w, jint h) {
    int n = (w / 2) * (h / 2);
    pin a, py, pv, pu;
    uint8_t *s = get(env, data, (int64_t) w * h * 3 / 2, &a, IN), *y = get(env, yp, (int64_t) w * h, &py, OUT),
            *v = get(env, vp, n, &pv, OUT), *u = get(env, up, n, &pu, OUT);
    if (s && y && v && u) {
        memcpy(y, s, (size_t) w * h);
        for (int i = 0; i < n; i++) { v[i] = s[(size_t) w * h + 2 * i]; u[i] = s[(size_t) w * h + 2 * i + 1]; }
    }
    put(&a); put(&py); put(&pv); put(&pu);
}

/* YV12 in, YV12 out: Y, V and U planes each rotated and scaled. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_yv12RotateAndScale(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jint rot, jboolean flip, jbyteArray dest, jint dw, jint dh) {
    pin a, b;
    uint8_t *s = get(env, data, (int64_t) w * h * 3 / 2, &a, IN), *d = get(env, dest, (int64_t) dw * dh * 3 / 2, &b, OUT);
    if (s && d && w > 1 && h > 1 && dw > 1 && dh > 1) {
        xform ty = make_xform(w, h, rot, flip, 0, 0, dw, dh), tc = make_xform(w / 2, h / 2, rot, flip, 0, 0, dw / 2, dh / 2);
        transform_plane(s, 1, &ty, d);
        for (int p = 0; p < 2; p++)
            transform_plane(s + (size_t) w * h + (size_t) p * (w / 2) * (h / 2), 1, &tc,
                            d + (size_t) dw * dh + (size_t) p * (dw / 2) * (dh / 2));
    }
    put(&a); put(&b);
}

/* The interleaved chroma plane of a w x h picture into its two planes, first byte of each pair first. */
JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_splitUVPlane(JNIEnv *env, jclass c, jbyteArray vu,
        jbyteArray first, jbyteArray second, jint w, jint h) {
    int n = (w / 2) * (h / 2);
    pin a, p1, p2;
    uint8_t *s = get(env, vu, (int64_t) n * 2, &a, IN), *d1 = get(env, first, n, &p1, OUT), *d2 = get(env, second, n, &p2, OUT);
    if (s && d1 && d2)
        for (int i = 0; i < n; i++) { d1[i] = s[2 * i]; d2[i] = s[2 * i + 1]; }
    put(&a); put(&p1); put(&p2);
}

JNIEXPORT void JNICALL Java_com_lm_camerabase_utils_JniEntryV2_rotateAndScalePlane(JNIEnv *env, jclass c, jbyteArray data,
        jint w, jint h, jint rot, jboolean flip, jbyteArray dest, jint dw, jint dh) {
    plane_call(env, data, 1, w, h, rot, flip, 0, dest, dw, dh);
}
