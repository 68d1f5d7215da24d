/*
 * Holds upgrade details read from a JSON object string. parseJson skips empty input and prints
 * malformed JSON, leaving the fields unchanged; otherwise fillFromJson copies each key into its
 * field.
 */
package com.lemon.faceu.common.upgrade;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo {
    public String name;
    public String version;
    public String title;
    public String content;
    public int warnType;
    public String downloadUrl;
    public String md5Apk;

    public void parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            fillFromJson(new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString and optInt yield an empty string or 0 for absent keys, so missing keys overwrite
     * earlier values instead of keeping them.
     */
    public void fillFromJson(JSONObject json) {
        this.content = json.optString("content");
        this.downloadUrl = json.optString("downloadurl");
        this.name = json.optString("name");
        this.title = json.optString("title");
        this.version = json.optString("version");
        this.warnType = json.optInt("warntype");
        this.md5Apk = json.optString("md5apk");
    }
}
