/*
 * Holds one video draft's file paths, intro links, location, audio options and progress state, and
 * converts it to and from a flat JSON string. toJson writes each field under a fixed key and
 * fromJson reads the same keys back, so the two methods must change together.
 */
package com.draletro.beauty.draft;

import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDraft {

    /**
     * Progress values kept in state; they travel as plain ints, and fromJson accepts any int
     * without checking it against these.
     */
    public static final int STATE_CREATED = 0;
    public static final int STATE_DECORATED = 1;
    public static final int STATE_COMPOSED = 2;
    public static final int STATE_PUBLISHED = 3;

    public int state;

    public String decoratePicPath;
    public String originVideoPath;
    public String composerVideoPath;

    public String introPicUrl;
    public String introVideoUrl;

    public int burnTime;

    public double longitude;
    public double latitude;

    public boolean silent;
    public String mixAudioPath;

    public int introStatus;

    public VideoDraft() {

    }

    public String toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("state", state);
        // Null strings are written as empty, so every key exists when fromJson reads it back, but
        // a null path returns as an empty string rather than null.
        jsonObj.put("decoratePicPath", StringUtils.nullToEmpty(decoratePicPath));

        jsonObj.put("originVideoPath", StringUtils.nullToEmpty(originVideoPath));
        jsonObj.put("composerVideoPath", StringUtils.nullToEmpty(composerVideoPath));

        jsonObj.put("introPicUrl", StringUtils.nullToEmpty(introPicUrl));
        jsonObj.put("introVideoUrl", StringUtils.nullToEmpty(introVideoUrl));

        jsonObj.put("longitude", longitude);
        jsonObj.put("latitude", latitude);

        // The key is isSilent rather than the field name; fromJson reads the same key.
        jsonObj.put("isSilent", silent);
        jsonObj.put("mixAudioPath", StringUtils.nullToEmpty(mixAudioPath));

        jsonObj.put("introStatus", introStatus);
        jsonObj.put("burnTime", burnTime);

        return jsonObj.toString();
    }

    public static VideoDraft fromJson(String json) throws JSONException {
        VideoDraft draft = new VideoDraft();
        JSONObject jsonObj  = new JSONObject(json);

        // Each getter throws JSONException when its key is missing or has the wrong type, so JSON
        // lacking any one field fails as a whole.
        draft.state = jsonObj.getInt("state");

        draft.decoratePicPath = jsonObj.getString("decoratePicPath");
        draft.originVideoPath = jsonObj.getString("originVideoPath");
        draft.composerVideoPath = jsonObj.getString("composerVideoPath");

        draft.introPicUrl = jsonObj.getString("introPicUrl");
        draft.introVideoUrl = jsonObj.getString("introVideoUrl");

        draft.mixAudioPath = jsonObj.getString("mixAudioPath");
        draft.silent = jsonObj.getBoolean("isSilent");

        draft.longitude = jsonObj.getDouble("longitude");
        draft.latitude = jsonObj.getDouble("latitude");

        draft.introStatus = jsonObj.getInt("introStatus");
        draft.burnTime = jsonObj.getInt("burnTime");

        return draft;
    }
}
