/*
 * Event data marking that H5 entrance data is ready, tagged with its ID constant.
 */
package com.draletro.beauty.webjs.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 事件：H5入口的数据可以使用了
 */
public class H5EntranceDataOkEvent extends EventData {
    public static final String ID = "H5EntranceDataOkEvent";
    public H5EntranceDataOkEvent() {
        id = ID;
    }

}
