/*
 * Constant names for timing events covering application and loading-activity creation, main
 * activity launch, and camera opening, frame drawing and filter setup; shared constants keep
 * spellings identical across callers.
 */
package com.lemon.faceu.support;

public class PerfEvents {

    public static final String APPLICATION_ONCREATE_TIME = "application_oncreate_time";
    public static final String LOADING_ACTIVITY_ONCREATE_TIME = "loadingActivity_oncreate_time";
    public static final String MAIN_ACTIVITY_LAUNCH_TIME = "mainActivity_launch_time";
    public static final String CAMERA_DRAW_FRAME = "camera_draw_frame";
    public static final String CAMERA_OPEN_TIME = "camera_open_time";
    public static final String CAMERA_FILTER_INIT_TIME = "camera_filter_init_time";

}
