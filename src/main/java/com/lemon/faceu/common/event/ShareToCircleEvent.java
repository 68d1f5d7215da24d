/*
 * Event tagged with ID that carries a title, a summary and a link URL, all assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享链接至朋友圈
 */
public class ShareToCircleEvent extends EventData {

    public static final String ID = "ShareToCircleEvent";

    public String title;
    public String summary;
    public String linkUrl;

    public ShareToCircleEvent() {
        id = ID;
    }
}
