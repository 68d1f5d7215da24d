/*
 * Event tagged with ID that carries a link URL, a title, a summary, an Activity and a share type.
 */
package com.lemon.faceu.common.event;

import android.app.Activity;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 分享链接至QQ
 */
public class ShareToQQEvent extends EventData {

    public static final String ID = "ShareToQQEvent";

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;

    public String linkUrl;
    public String title;
    public String summary;

    public int shareType;

    public Activity activity;

    /**
     * Delegates to the int constructor, so shareType defaults to TYPE_SECOND (1) rather than 0.
     */
    public ShareToQQEvent() {
        this(TYPE_SECOND);
    }

    public ShareToQQEvent(int shareType) {
        id = ID;
        this.shareType = shareType;
    }
}
