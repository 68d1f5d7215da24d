/*
 * Picks one of four texture-coordinate tables for a camera rotation, copies it, and mirrors the
 * copy's x and/or y values. The static tables stay unchanged because flips act only on the copy.
 */
package com.lm.fucamera.display.rotation;

import com.lm.camerabase.common.CameraRotation;

/**
 * Texture coordinates for the full-screen quad (GlConstants.CUBE order) turned by a camera
 * rotation and optionally flipped.
 */
public class RotationHelper {
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    public static float[] getRotation(CameraRotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            case ROTATION_90:
                coords = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                coords = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                coords = TEXTURE_ROTATED_270;
                break;
            // Any rotation other than 90, 180 or 270 uses the unrotated table.
            default:
                coords = TEXTURE_NO_ROTATION;
                break;
        }
        // Cloning keeps the shared tables, one of them public, from being altered by the flips
        // below.
        float[] result = coords.clone();
        // Entries alternate x,y, so even indices are x and odd ones are y; e.g. a horizontal flip
        // turns the unrotated table's first pair (0,1) into (1,1).
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }
}
