/*
 * Builds analytics payloads for sticker browsing, sticker deletion, app launch and resource
 * downloads, and hands each to StatsReporter on one report channel. Every method is static and
 * keeps no state: it fills a HashMap or JSONObject with fixed key names and sends it in one call.
 * Click and download sticker events share one builder, reportStickerEvent, and differ only by
 * event name. Both download outcomes use the same event name and are told apart by a status field.
 */
package com.draletro.beauty.report2;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerReporter {
    public static final String TAG = "a";


    /**
     * Failure reports send -1 in nt_error only when isNtError is true and 1 otherwise; success
     * reports always send 1.
     */
    private static final int NT_ERROR_FAILED = -1;
    private static final int NT_ERROR_UNKNOWN = -1;
    private static final int NT_ERROR_SUCCESS = 1;

    public static final String STICKER_TYPE = "sticker";
    public static final String FILTER_TYPE = "filter";
    public static final String RESHAPE_TYPE = "reshape";

    public static void reportEnterDeleteStickerPage() {
        StatsReporter.discardEvent("enter_delete_sticker_page", ReportChannel.TOUTIAO);
    }

    public static void reportDeleteSticker(ArrayList<String> resources) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("sticker", resources);
        StatsReporter.discardHashMap("delete_sticker", hashMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    public static void reportClickSettingCameraPage() {
        StatsReporter.reportEvent("click_setting_camera_page", ReportChannel.TOUTIAO);
    }

    /**
     * Delegates with empty message and group ids, so launch_app always carries all three keys.
     */
    public static void reportLaunchApp(String enterFrom, Context context) {
        reportLaunchAppWithParams(enterFrom, context, "", "");
    }

    /**
     * A null enterFrom, messageId or groupId is stored as a null map value rather than dropped.
     */
    public static void reportLaunchAppWithParams(String enterFrom, Context context, String messageId, String groupId) {
        Map<String, String> data = new HashMap<>();
        data.put("enter_from", enterFrom);
        data.put("message_id", messageId);
        data.put("group_id", groupId);
        StatsReporter.reportMap("launch_app", data, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    public static void reportPlaceholder(String messageId, String groupId) {
    }

    /**
     * isFace maps to "yes" or "no" under tips. Null traceId and stickerIds become "", so those
     * keys always hold a string.
     */
    public static void reportClickStickerBag(boolean isFace, String stickerBag,
                                             int stickerBagPosition, String traceId,
                                             String stickerIds) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("tips", isFace ? "yes" : "no");
        hashMap.put("sticker_bag", stickerBag);
        hashMap.put("sticker_bag_position", stickerBagPosition);
        hashMap.put("trace_id", traceId == null ? "" : traceId);
        hashMap.put("sticker_ids", stickerIds == null ? "" : stickerIds);
        StatsReporter.discardHashMap("click_sticker_bag", hashMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * Same payload as reportDownloadSticker except for the event name, which also makes the
     * builder add sticker_id.
     */
    public static void reportClickSticker(boolean isFace, String sticker,
                                          int stickerPosition, String stickerBag,
                                          int stickerBagPosition, Long stickerId, String traceId) {
        reportStickerEvent(isFace, sticker, stickerPosition, stickerBag, stickerBagPosition,
                stickerId, traceId, "click_sticker");
    }

    public static void reportDownloadSticker(boolean isFace, String sticker,
                                             int stickerPosition, String stickerBag,
                                             int stickerBagPosition, Long stickerId, String traceId) {
        reportStickerEvent(isFace, sticker, stickerPosition, stickerBag, stickerBagPosition,
                stickerId, traceId, "download_sticker");
    }

    /**
     * If resourceName or category is null, org.json's put removes that key instead of storing
     * null. If a put throws JSONException, it is logged and the event is not sent, because the
     * send call sits inside the try.
     */
    public static void reportDownloadResourceSuccess(String resourceType, long resourceSize, long
            downloadTime, String resourceName, long resourceId, int position,
                                                     String category, int position_of_category) {
        JSONObject params = new JSONObject();
        try {
            params.put("status", "successed");
            params.put("resource_type", resourceType);
            params.put("resource_size", resourceSize);
            params.put("download_time", downloadTime);
            params.put("resource_name", resourceName);
            params.put("resource_id", resourceId);
            params.put("position", position);
            params.put("category", category);
            params.put("category_position", position_of_category);
            params.put("nt_error", NT_ERROR_SUCCESS);
            StatsReporter.discardJson("download_resource", params, ReportChannel.TOUTIAO);
        } catch (JSONException e) {
            Logger.e(TAG, "reportDownloadResourceSuccess: ", e);
        }
    }

    /**
     * Shares the download_resource event with the success report and is told apart by status
     * "failed". A null url, throwClass or throwMessage is left out by put.
     */
    private static void reportDownloadResourceFailed(String resourceType, String downloadUrl,
                                                     int httpCode, boolean isNtError, String throwClass, String throwMessage, long downloadTime) {
        JSONObject params = new JSONObject();
        try {
            params.put("status", "failed");
            params.put("url", downloadUrl);
            params.put("resource_type", resourceType);
            params.put("http_code", httpCode);
            params.put("nt_error", isNtError ? NT_ERROR_FAILED : NT_ERROR_SUCCESS);
            params.put("throw_class", throwClass);
            params.put("throw_message", throwMessage);
            StatsReporter.discardJson("download_resource", params, ReportChannel.TOUTIAO);
        } catch (JSONException e) {
            Logger.e(TAG, "reportDownResourceFailed: ", e);
        }
    }

    /**
     * sticker_id is added only for "click_sticker", so download events omit it; a null stickerId
     * is stored as a null value.
     */
    public static void reportStickerEvent(boolean isFace, String sticker,
                                          int stickerPosition, String stickerBag, int stickerBagPosition, Long stickerId, String traceId, String eventName) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("tips", isFace ? "yes" : "no");
        hashMap.put("sticker", sticker);
        hashMap.put("sticker_position", stickerPosition);
        hashMap.put("sticker_bag", stickerBag);
        hashMap.put("sticker_bag_position", stickerBagPosition);
        hashMap.put("trace_id", traceId == null ? "" : traceId);
        if ("click_sticker".equals(eventName)) {
            hashMap.put("sticker_id", stickerId);
        }
        StatsReporter.discardHashMap(eventName, hashMap, new ReportChannel[]{ReportChannel.TOUTIAO});
    }
}
