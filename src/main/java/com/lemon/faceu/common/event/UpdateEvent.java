/*
 * Event carrying a version and a JSON config, both set by callers; its ID string is
 * "ForceUpdateEvent", not the class name.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

import org.json.JSONObject;

public class UpdateEvent extends EventData {
    public static final String ID = "ForceUpdateEvent";
    public int version;
    public JSONObject config;

    public UpdateEvent() {
        super.id = ID;
    }
}
