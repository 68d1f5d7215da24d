/*
 * Event tagged with ID that carries a result code set in the constructor; the class also defines
 * RESULT_FAILED, RESULT_SUCCESS and RESULT_CANCELED as 0, 1 and 2.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享结果
 */
public class ShareResultEvent extends EventData {

    public static final String ID = "ShareResultEvent";

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCELED = 2;

    public int resultCode;

    public ShareResultEvent(int resultCode) {
        id = ID;
        this.resultCode = resultCode;
    }
}
