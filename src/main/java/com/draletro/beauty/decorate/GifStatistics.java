/*
 * Builds parameter maps for GIF-related analytics events and hands each one to
 * StatsReporter.discardMap under a fixed event name. The record, save and share events start from
 * buildBaseParams, which adds the currently selected filter names and the effect name. The
 * entry-click and emoji-option events use a fresh map instead.
 */
package com.draletro.beauty.decorate;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.effect.FilterManager;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;

public class GifStatistics {

    private static HashMap<String, String> buildBaseParams(String effectName) {
        // FilterManager fills the new map with the selected filter names, and the effect entry is
        // added on top of that.
        HashMap<String, String> params = FilterManager.fillSelectedNames(new HashMap<String, String>());
        // An empty or null effect name is reported as the literal string "null", so the key is
        // present on every base event.
        params.put("特效", StringUtils.isEmpty(effectName) ? "null" : effectName);
        return params;
    }

    public static void reportGifEntryClick(boolean isOpen) {
        HashMap<String, String> params = new HashMap<>();
        params.put("状态", isOpen ? "打开" : "关闭");
        StatsReporter.discardMap("gif_click_entry", params);
    }

    public static void reportGifRecordStart(String effectName) {
        HashMap<String, String> params = buildBaseParams(effectName);
        StatsReporter.discardMap("gif_start_record_paramsV2", params);
    }

    public static void reportGifSave(String effectName, String gifDuration) {
        HashMap<String, String> params = buildBaseParams(effectName);
        // The duration string is stored as given, so a null value yields a null map entry.
        params.put("速度", gifDuration);
        StatsReporter.discardMap("gif_save_paramsV2", params);
    }

    public static void reportGifShare(String effectName, String platform, String gifDuration) {
        HashMap<String, String> params = buildBaseParams(effectName);
        params.put("平台", platform);
        params.put("速度", gifDuration);
        StatsReporter.discardMap("gif_share_paramsV2", params);
    }

    public static void reportGifEmojiOption(String control) {
        HashMap<String, String> params = new HashMap<>();
        params.put("click", control);
        // This is the only event in this class sent with an explicit ReportChannel, using the
        // three-argument overload.
        StatsReporter.discardMap("click_gif_emoji_edit_page_option", params, ReportChannel.TOUTIAO);
    }

}
