/*
 * Describes the skip control of an advertisement. Unlike Play it is JSON-only: Advertisement
 * stores it in the skip column as text from toJson and restores it with parse.
 */
package com.lemon.faceu.common.advertisement.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class Skip {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "location")
    public Location location;
    @JSONField(name = "height")
    public int height;
    @JSONField(name = "width")
    public int width;

    @Override
    public String toString() {
        return "Skip{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", location=" + location +
                '}';
    }

    /**
     * Keys are matched through the JSONField names. Advertisement.fromCursor calls this only for
     * non-empty text.
     */
    public static Skip parse(String json) {
        return JSON.parseObject(json, Skip.class);
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
