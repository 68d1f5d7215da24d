/*
 * Final event tagged with ID that carries an output path, a start time and a duration, all public
 * and assigned after construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * FFmpeg编码完毕
 */
public final class FFmpegEncodeCompletedEvent extends EventData {

    public static final String ID = "FFmpegEncodeCompletedEvent";

    public String outputPath;
    //视频开始
    public long startTime;
    //视频持续时间
    public long duration;

    public FFmpegEncodeCompletedEvent() {
        id = ID;
    }
}
