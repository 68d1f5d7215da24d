package com.lemon.faceu.openglfilter.common;

public class FilterConstants {
    /** Key under which the chosen filter type is stored. */
    public static final int FILTER_TYPE_KEY = 1001;
    /**
     * Mutable process-wide switches, off unless something sets them.
     */
    public static boolean RECORD_VERBOSE = false;
    public static boolean VOIP_PROFILE = false;
}
