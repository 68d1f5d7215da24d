package com.lm.camerabase.utils;

/**
 * CUBE's vertex order matches RotationHelper's texture-coordinate tables row for row.
 */
public class GlConstants {
    /** Full-screen quad, as triangle strip vertices (x, y). */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
}
