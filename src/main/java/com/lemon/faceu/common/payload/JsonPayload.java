/*
 * Builds a nested JSON object with the business value at the top level and the file type inside a
 * "meta" object.
 */
package com.lemon.faceu.common.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayload {
    public String fileType;
    public String business;

    public JsonPayload(String business) {
        this.business = business;
    }

    public static JSONObject buildPayload(String business, String fileType) {
        JsonPayload jsonPayload = new JsonPayload(business);
        jsonPayload.fileType = fileType;
        jsonPayload.business = business;
        JSONObject jsonObject = new JSONObject();
        JSONObject metaObject = new JSONObject();

        // If a put throws, the stack trace is printed and the object is returned as filled so far.
        try {
            metaObject.put("filetype", fileType);
            jsonObject.put("business", business);
            jsonObject.put("meta", metaObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
