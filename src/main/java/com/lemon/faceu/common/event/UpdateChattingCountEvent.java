/*
 * Event tagged with ID that carries a session id and a timestamp, both assigned after
 * construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 更新单聊未读数目
 */
public class UpdateChattingCountEvent extends EventData {

    public static final String ID = "UpdateChattingCountEvent";

    public String sessionId;

    public long timestamp;

    public UpdateChattingCountEvent() {
        id = ID;
    }
}
