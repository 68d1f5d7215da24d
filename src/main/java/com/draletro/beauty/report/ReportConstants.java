/*
 * Shared string and int constants that callers put into report parameters: on/off states, click
 * targets, camera side, "0"/"1" flags and option numbers 1 to 3.
 */
package com.draletro.beauty.report;

/**
 * 各渠道共用的一些常量
 *
 */

public interface ReportConstants {

    //通用状态
    String STATE_OFF = "off";
    String STATE_ON = "on";

    //通用操作
    String CLICK_ICON = "click_icon";
    String CLICK_BLANK = "click_blank";
    String CLICK_VOLUME = "click_volumn";

    //通用摄像头位置
    String CAMERA_FRONT = "front";
    String CAMERA_REAR = "rear";

    // 通用布尔值
    String FLAG_FALSE = "0";
    String FLAG_TRUE = "1";

    //选项值
    int OPTION_1 = 1;
    int OPTION_2 = 2;
    int OPTION_3 = 3;

}
