/*
 * Counts photos and videos taken per camera id. The counts are kept as one JSON string under key
 * 20147 of the login info's intro store, shaped as {cameraId: {picCount, videoCount}}. getCounts
 * parses that string, and the increment methods read, add one and write back through saveCounts.
 * saveCounts re-reads the whole string and replaces only that camera's entry.
 */
package com.lemon.faceu.common.config3;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TakePicAndVideoCountData {
    static final String TAG = "TakePicAndVideoCountData";

    public static class TakePicAndVideoCounts {
        public int picCount = 0;
        public int videoCount = 0;
    }

    public static TakePicAndVideoCounts getCounts(String cameraId) {
        String allItems = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20147, "");
        TakePicAndVideoCounts itemData = new TakePicAndVideoCounts();
        // An empty or null camera id returns zero counts without touching the store.
        if(StringUtils.isNullOrEmpty(cameraId)) {
            return itemData;
        }

        // An empty or malformed stored string makes the parse throw. That is logged, and zero
        // counts are returned.
        try {
            JSONObject json = new JSONObject(allItems);
            JSONObject jsonItem = json.optJSONObject(cameraId);

            if (jsonItem != null) {
                itemData.picCount = jsonItem.optInt("picCount", 0);
                itemData.videoCount = jsonItem.optInt("videoCount", 0);
            }

        } catch (JSONException ex) {
            Logger.formatLog(TAG, "get take pic and video count error %s", ex.getMessage());
        }

        return itemData;
    }

    /**
     * Read, add one, then save. Each call rewrites the whole stored string.
     */
    public static void incrementPicCount(String cameraId) {
        if(StringUtils.isNullOrEmpty(cameraId)) {
            return ;
        }

        TakePicAndVideoCounts countData = getCounts(cameraId);
        countData.picCount ++;
        saveCounts(cameraId, countData);
    }

    public static void incrementVideoCount(String cameraId) {
        if(StringUtils.isNullOrEmpty(cameraId)) {
            return ;
        }

        TakePicAndVideoCounts countData = getCounts(cameraId);
        countData.videoCount ++;
        saveCounts(cameraId, countData);
    }

    public static void saveCounts(String cameraId, TakePicAndVideoCounts newData) {
        if(StringUtils.isNullOrEmpty(cameraId) || newData == null) {
            return ;
        }

        String allItems = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20147, "");

        JSONObject allItemsJson = null;
        JSONObject jsonItem = null;
        String jsonStr = "";
        try {
            // An empty store starts a fresh object, so the first save for any camera creates it.
            if (StringUtils.isNullOrEmpty(allItems)) {
                allItemsJson = new JSONObject();
            } else {
                allItemsJson = new JSONObject(allItems);
            }
            jsonItem = new JSONObject();
            jsonItem.put("picCount", newData.picCount);
            jsonItem.put("videoCount", newData.videoCount);
            allItemsJson.put(cameraId, jsonItem);
            jsonStr = allItemsJson.toString();
        } catch (JSONException ex) {
            // On a JSON failure the empty string is still written. This replaces the counts stored
            // for every camera.
            jsonStr = "";
            Logger.formatLog(TAG, "save decorate level error %s", ex.getMessage());
        }
        AppCore.getInstance().getLoginInfo().getIntroStore().setString(20147, jsonStr);

    }
}
