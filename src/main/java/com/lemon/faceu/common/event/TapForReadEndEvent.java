/*
 * Event tagged with ID that carries a chat id and a timestamp, both assigned after construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class TapForReadEndEvent extends EventData {

    public static final String ID = "TapForReadEndEvent";

    public String chatId;
    public long timestamp;

    public TapForReadEndEvent() {
        id = ID;
    }
}
