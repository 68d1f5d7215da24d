/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class AppConfigEvent extends EventData {

    public static final String ID = "AppConfigEvent";

    public AppConfigEvent() {
        id = ID;
    }
}
