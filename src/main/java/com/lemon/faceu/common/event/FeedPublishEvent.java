/*
 * Event payload published under the ID "FeedPublishEvent" whose type field is a bit set: flags
 * below bit 8 are named for what a post contains, flags from bit 8 up for its state, and an
 * optional thumbnail can travel with it.
 */
package com.lemon.faceu.common.event;

import android.graphics.Bitmap;

import com.lemon.faceu.sdk.event.EventData;

public class FeedPublishEvent extends EventData {

    public static final String ID = "FeedPublishEvent";
    public static final int TYPE_PHOTO = 0x1;
    public static final int TYPE_VIDEO = 0x1 << 1;

    public static final int TYPE_LOCATION = 0x1 << 4;
    public static final int TYPE_TOPIC = 0x1 << 5;
    public static final int TYPE_AT = 0x1 << 6;
    public static final int TYPE_TAG = 0x1 << 7;

    public static final int TYPE_IMAGE_READY = 0x1 << 8;

    /**
     * Bits 0 and 8 together, i.e. 0x101.
     */
    public static final int TYPE_ALL = TYPE_PHOTO | TYPE_IMAGE_READY;

    public static final int TYPE_PROGRESS = 0x1 << 9;
    public static final int TYPE_DONE = 0x1 << 10;

    /**
     * type & TYPE_MASK drops bits 0 to 7, e.g. TYPE_ALL & TYPE_MASK leaves only TYPE_IMAGE_READY.
     */
    public static final int TYPE_MASK = 0xFFFFFF00;

    public int type;
    public Bitmap thumbnail;
    public int progress;

    public FeedPublishEvent(int type) {
        super.id = ID;
        this.type = type;
    }

    public FeedPublishEvent(int type, Bitmap thumbnail) {
        super.id = ID;
        this.type = type;
        this.thumbnail = thumbnail;
    }

}
