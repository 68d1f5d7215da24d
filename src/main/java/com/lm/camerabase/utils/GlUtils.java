/*
 * Wraps GLES 2 calls for the camera pipeline: compiling and linking shader programs, creating and
 * uploading textures, and attaching a texture to a framebuffer. Every call acts on the GL context
 * current on the calling thread and changes its bindings. Compile or link failures are logged and
 * returned as 0. The texture helpers take NO_TEXTURE to mean that no texture exists yet.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

/**
 * GL helpers of the camera pipeline: programs, textures and framebuffers on the current context.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";
    /**
     * Sentinel for an absent texture: the loadTexture helpers create a new texture when given it,
     * and deleteTexture ignores it.
     */
    public static final int NO_TEXTURE = -1;

    /** The native handle of the current EGL context, 0 when none is current. */
    public static long getContextHandle() {
        EGLContext context = EGL14.eglGetCurrentContext();
        return context == null ? 0 : context.getNativeHandle();
    }

    public static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a compile failure the info log is written and 0 is returned, which loadProgram treats
        // as failure.
        if (compiled[0] == 0) {
            CameraLog.error(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            return 0;
        }
        return shader;
    }

    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        // Stops at the first shader that fails, so a 0 from loadProgram can mean either a compile
        // failure or a link failure.
        if (vertex == 0) {
            return 0;
        }
        int fragment = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // Shaders are only flagged for deletion while they stay attached, so they are freed
        // together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] == 0) {
            CameraLog.error(TAG, "link program failed");
            return 0;
        }
        return program;
    }

    public static void bindTexture(int target, int textureId) {
        // Always binds on texture unit 0, so the sampler that reads this texture must use unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
    }

    /**
     * Generates one texture, sets linear filtering and edge clamping, and leaves it bound so the
     * caller's upload goes into it.
     */
    private static int newTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static int createExternalTexture() {
        return newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /** Uploads the bitmap into usedTexId, or into a new texture when usedTexId is NO_TEXTURE. */
    public static int loadTexture(Bitmap bitmap, int usedTexId) {
        // A new texture takes the bitmap's size as its storage. An existing one is overwritten
        // from (0,0), so the bitmap must fit inside the size the texture was created with.
        if (usedTexId == NO_TEXTURE) {
            usedTexId = newTexture(GLES20.GL_TEXTURE_2D);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        return usedTexId;
    }

    private static int loadTexture(Buffer data, int width, int height, int usedTexId, int format) {
        // data must hold width*height pixels of the given format; for example, 640x480 RGBA needs
        // 1228800 bytes.
        if (usedTexId == NO_TEXTURE) {
            usedTexId = newTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                    GLES20.GL_UNSIGNED_BYTE, data);
        }
        return usedTexId;
    }

    public static int loadRgbaTexture(Buffer data, int width, int height, int usedTexId) {
        return loadTexture(data, width, height, usedTexId, GLES20.GL_RGBA);
    }

    /**
     * LUMINANCE takes one byte per pixel; for example, a 640x480 Y plane is 307200 bytes.
     */
    public static int loadLuminanceTexture(Buffer data, int width, int height, int usedTexId) {
        return loadTexture(data, width, height, usedTexId, GLES20.GL_LUMINANCE);
    }

    /**
     * Two bytes per pixel: luminance, then alpha.
     */
    public static int loadLuminanceAlphaTexture(Buffer data, int width, int height, int usedTexId) {
        return loadTexture(data, width, height, usedTexId, GLES20.GL_LUMINANCE_ALPHA);
    }

    public static void deleteTexture(int textureId) {
        // An unset id is skipped, so this call does nothing for NO_TEXTURE.
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /** Gives the texture an RGBA image of the size and attaches it to the framebuffer. */
    public static void bindTextureToFrameBuffer(int frameBufferId, int textureId, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Storage is allocated with null data, so the contents stay undefined until something
        // renders into the texture.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Unbinds both, so later calls start from the default framebuffer with no 2D texture
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance; for example, (0,0) to (3,4) gives 5.0.
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
