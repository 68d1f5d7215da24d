package com.lm.camerabase.common;

/**
 * Rotation of a camera frame against the display, in steps of 90 degrees.
 */
public enum CameraRotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    public final int angle;

    CameraRotation(int angle) {
        this.angle = angle;
    }

    public static CameraRotation fromAngle(int angle) {
        // Normalizes to 0..359 first: -90 gives ROTATION_270, 450 gives ROTATION_90, and 45 gives
        // NORMAL.
        switch (((angle % 360) + 360) % 360) {
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                return NORMAL;
        }
    }
}
