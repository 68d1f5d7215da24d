/*
 * Sends album-import statistics through StatsReporter in one of three forms: a single action
 * parameter, a caller-supplied map, or a per-save map of feature switches. Save reports seed their
 * map from FilterManager using the quality string, then add one entry per feature. Booleans are
 * written as 开启 for true and 关闭 for false, and null or empty names are written as the text null.
 */
package com.draletro.beauty.albumimport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.effect.FilterManager;

import java.util.HashMap;
import java.util.Map;

public class AlbumImportAnalytics {
    public static final String CLICK_EVENT = "1201_album_import_click";
    public static final String DECORATE_WITHOUT_EFFECT_EVENT = "1203_album_import_decorate_picture_without_effect";
    public static final String DECORATE_WITH_EFFECT_EVENT = "1204_album_import_decorate_picture_with_effect";
    public static final String SAVE_SHARE_EVENT = "1205_album_import_decorate_picture_in_save_share";
    public static final String IMPORT_VIDEO_EVENT = "1206_album_import_import_video";
    public static final String CROP_VIDEO_EVENT = "1207_album_import_crop_video";

    /**
     * Sends the event with a one-entry map keyed action; a null action is stored as a null value,
     * which HashMap permits.
     */
    public static void reportAction(@NonNull String eventId, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        StatsReporter.report(eventId, params, new ReportChannel[]{
        });
    }

    /**
     * Passes the caller's map straight to StatsReporter.reportEvent, adding no entries of its own.
     */
    public static void reportEvent(@NonNull String eventId, @Nullable Map<String, String> params) {
        StatsReporter.reportEvent(eventId, params);
    }

    /**
     * Builds a fresh map and lets FilterManager.fillNamesFromIds fill it from the given name; each
     * save report below starts from this map.
     */
    private static HashMap<String, String> createParamMap(String sourceName) {
        return FilterManager.fillNamesFromIds(new HashMap<String, String>(), sourceName);
    }

    public static void reportSavePhotoWithEffect(String effect, String quality, boolean emoji, boolean doodle, boolean text) {
        HashMap<String, String> params = createParamMap(quality);
        params.put("emoji", emoji ? "开启" : "关闭");
        params.put("文字", text ? "开启" : "关闭");
        params.put("画笔", doodle ? "开启" : "关闭");
        // Example: a null or empty effect is recorded as the four-character text null, so the key
        // is always present in the report.
        params.put("特效", StringUtils.isNullOrEmpty(effect) ? "null" : effect);

        StatsReporter.report("1209_album_import_save_photo_with_effect_params", params, new ReportChannel[]{
        });
    }

    public static void reportSavePhotoWithoutEffect(String quality, boolean emoji, boolean doodle, boolean text) {
        HashMap<String, String> params = createParamMap(quality);
        params.put("emoji", emoji ? "开启" : "关闭");
        params.put("文字", text ? "开启" : "关闭");
        params.put("画笔", doodle ? "开启" : "关闭");

        StatsReporter.report("1208_album_import_save_photo_without_effect_params", params,
                new ReportChannel[]{
                });
    }

    /**
     * Same scheme for video saves, adding the music name, where null or empty becomes the text
     * null, and whether the original sound is kept.
     */
    public static void reportSaveVideo(String effect, String quality, boolean emoji, boolean doodle, boolean text, boolean originalSound, String music) {
        HashMap<String, String> params = createParamMap(quality);
        params.put("特效", StringUtils.isNullOrEmpty(effect) ? "null" : effect);
        params.put("emoji", emoji ? "开启" : "关闭");
        params.put("文字", text ? "开启" : "关闭");
        params.put("音乐", StringUtils.isNullOrEmpty(music) ? "null" : music);
        params.put("画笔", doodle ? "开启" : "关闭");
        params.put("原音", originalSound ? "开启" : "关闭");

        StatsReporter.report("1210_album_import_save_video_params", params,
                new ReportChannel[]{
                });
    }

    /**
     * Share reports use a plain map with one platform entry, not the FilterManager-seeded map.
     */
    public static void reportPhotoShare(String platform) {
        HashMap<String, String> params = new HashMap<>();
        params.put("平台", platform);


        StatsReporter.report("1211_album_import_photo_share", params,
                new ReportChannel[]{
                });
    }

    public static void reportVideoShare(String platform) {
        HashMap<String, String> params = new HashMap<>();
        params.put("平台", platform);


        StatsReporter.report("1212_album_import_video_share", params,
                new ReportChannel[]{
                });
    }
}
