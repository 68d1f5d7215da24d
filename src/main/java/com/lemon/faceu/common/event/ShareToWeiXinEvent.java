/*
 * Event tagged with ID that carries a title, a summary and a link URL, all assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享链接至微信
 */
public class ShareToWeiXinEvent extends EventData {

    public static final String ID = "ShareToWeiXinEvent";

    public String title;
    public String summary;
    public String linkUrl;

    public ShareToWeiXinEvent() {
        id = ID;
    }
}
