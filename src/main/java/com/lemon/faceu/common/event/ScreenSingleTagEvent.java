/*
 * Event with no payload; the constructor copies the current value of the static ID into id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class ScreenSingleTagEvent extends EventData {
    public static String ID = "screen_single_tag_event";
    public ScreenSingleTagEvent() {
        id = ID;
    }
}
