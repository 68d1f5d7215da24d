package com.lm.camerabase.utils;

/**
 * Where the device's 12 o'clock lies for the orientation sensor, and the direction angles grow in.
 */
public class OrientationConfig {
    /**
     * Plain statics without volatile, so set them before the threads that read them start.
     */
    private static int twelveDegree = 0;
    private static boolean directionCW = true;

    public static int getTwelveDegree() {
        return twelveDegree;
    }

    public static void setTwelveDegree(int degree) {
        twelveDegree = degree;
    }

    public static void setDirectionCW(boolean clockwise) {
        directionCW = clockwise;
    }

    public static boolean isDirectionCW() {
        return directionCW;
    }
}
