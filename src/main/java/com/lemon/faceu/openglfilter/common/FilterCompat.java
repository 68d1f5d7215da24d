/*
 * Holds per-device switches as public static flags that the setters write and other code reads
 * directly. The two orientation setters store nothing here and forward to OrientationConfig
 * instead.
 */
package com.lemon.faceu.openglfilter.common;

import com.lm.camerabase.utils.OrientationConfig;

/**
 * Per-device switches for filtering and recording, set from the compatibility config. The
 * orientation ones go to OrientationConfig, which the direction detector reads.
 */
public class FilterCompat {
    public static boolean saveParamsOnRelease = false;
    /**
     * Unlike the other flags this one starts true, and no setter here changes it or
     * saveParamsOnRelease.
     */
    public static boolean noFaceuAssist = true;
    public static boolean useMultipleOf16ForRecord = false;
    public static boolean useXiaomiCompatFilter = false;
    public static boolean shareWithSameSize = false;
    public static boolean useNanoTimeAsTimestamp = false;

    public static void useMultipleOf16ForRecord(boolean use) {
        useMultipleOf16ForRecord = use;
    }

    public static void setUseXiaomiCompatFilter(boolean use) {
        useXiaomiCompatFilter = use;
    }

    public static void setShareWithSameSize(boolean share) {
        shareWithSameSize = share;
    }

    public static void setUseNanoTimeAsTimestamp(boolean use) {
        useNanoTimeAsTimestamp = use;
    }

    /**
     * The value lives only in OrientationConfig, so reading it back has to go there.
     */
    public static void setDirectionCW(boolean clockwise) {
        OrientationConfig.setDirectionCW(clockwise);
    }

    public static void setTwelveDegree(int degree) {
        OrientationConfig.setTwelveDegree(degree);
    }
}
