/*
 * Event tagged with ID in its constructor; message stays null until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class BroadCastMsgEvent extends EventData {

    public static final String ID = "BroadCastMsgEvent";

    public String message;

    public BroadCastMsgEvent() {
        id = ID;
    }
}
