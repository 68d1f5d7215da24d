/*
 * Holds shared numeric constants: error codes grouped in an annotation type, seven port bases and
 * several thresholds. The port bases are static but not final, so any code can reassign them at
 * run time.
 */
package com.lm.camerabase.common;

public class CameraConstants {
    /**
     * Members of an annotation type are implicitly public static final, so these are plain int
     * constants such as ErrorCode.CODE_3.
     */
    public @interface ErrorCode {
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_5 = 5;
        int CODE_6 = 6;
        int CODE_7 = 7;
        int CODE_8 = 8;
        int CODE_9 = 9;
        int CODE_10 = 10;
        int CODE_11 = 11;
        int CODE_12 = 12;
    }

    public static int PORT_BASE_1 = 40000;
    public static int PORT_BASE_2 = 42000;
    public static int PORT_BASE_3 = 44000;
    public static int PORT_BASE_4 = 46000;
    public static int PORT_BASE_5 = 47000;
    public static int PORT_BASE_6 = 48000;
    public static int PORT_BASE_7 = 49000;

    public static final int THRESHOLD_40 = 40;
    public static final int THRESHOLD_30 = 30;
    public static final int THRESHOLD_50_1 = 50;
    public static final int THRESHOLD_50_2 = 50;
    public static final int THRESHOLD_50_3 = 50;
    public static final int THRESHOLD_50_4 = 50;
    public static final int THRESHOLD_50_5 = 50;
}
