package com.lemon.faceu.common.compatibility;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL state set once on a new surface so drawing looks the same on every device.
 */
public final class GlCompat {
    private GlCompat() {
    }

    /** Turns dithering off (some drivers dither by default, which bands the camera image). */
    public static void applyCompat(GL10 gl) {
        // A null gl does nothing instead of throwing.
        if (gl != null) {
            gl.glDisable(GL10.GL_DITHER);
        }
    }
}
