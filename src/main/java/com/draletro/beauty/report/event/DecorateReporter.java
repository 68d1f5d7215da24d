/*
 * Sends one enter_decorate_page event through the TOUTIAO channel, carrying the media type and the
 * A/B test info under the keys type and abtest.
 */
package com.draletro.beauty.report.event;

import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what kind of media the edit page was opened with.
 */
public class DecorateReporter {
    public enum MediaType {
        PIC, VIDEO, ALBUM_PIC_AND_VIDEO
    }

    public static void report(String abtestInfo, MediaType type) {
        Map<String, String> map = new HashMap<>(2);
        // The enum constant name is lower-cased, so ALBUM_PIC_AND_VIDEO is sent as
        // album_pic_and_video.
        map.put("type", type.name().toLowerCase());
        map.put("abtest", abtestInfo);
        StatsReporter.reportMap("enter_decorate_page", map, ReportChannel.TOUTIAO);
    }
}
