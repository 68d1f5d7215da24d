/*
 * Event tagged with ID that carries a tab index and a count, both set in the constructor; the
 * class also defines STATUS_HIDE (0) and STATUS_SHOW (1).
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 第三个Tab, 我 的未读消息个数
 */

public class TabThreeRedPointEvent extends EventData {

    public static final String ID = "TabThreeRedPointEvent";

    public static final int STATUS_HIDE = 0;
    public static final int STATUS_SHOW = 1;

    public int tabIndex;
    public int count;

    public TabThreeRedPointEvent(int tabIndex, int count) {
        id = ID;
        this.tabIndex = tabIndex;
        this.count = count;
    }
}
