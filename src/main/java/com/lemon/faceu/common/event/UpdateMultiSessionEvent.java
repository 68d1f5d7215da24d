/*
 * Event tagged with ID that carries a list of session ids, which stays null until the creator
 * assigns it.
 */
package com.lemon.faceu.common.event;

import java.util.List;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 更新多人未读消息
 */
public class UpdateMultiSessionEvent extends EventData {

    public static final String ID = "UpdateMultiSessionEvent";

    public List<String> sessionIds;

    public UpdateMultiSessionEvent() {
        id = ID;
    }
}
