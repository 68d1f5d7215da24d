/*
 * Report settings for video shares, picking long-video or regular keys by a flag given at
 * construction.
 */
package com.draletro.beauty.decorate;

public class VideoShareConfig extends ShareReporter {

    private static final String VIDEO_KEY = "video";
    private static final String LONG_VIDEO_KEY = "long_video";
    private static final String VIDEO_SHARE_STATUS_KEY = "video_share_status";
    private static final String LONG_VIDEO_SHARE_STATUS_KEY = "long_video_share_status";
    /**
     * Fixed at construction, and it decides both the way key and the status event name.
     */
    private boolean isLongVideo;

    public VideoShareConfig(boolean isLongVideo) {
        this.isLongVideo = isLongVideo;
    }

    @Override
    protected String getWay() {
        return isLongVideo ? LONG_VIDEO_KEY : VIDEO_KEY;
    }

    @Override
    protected String getStatusEventName() {
        return isLongVideo ? LONG_VIDEO_SHARE_STATUS_KEY : VIDEO_SHARE_STATUS_KEY;
    }
}
