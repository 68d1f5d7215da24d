/*
 * Event tagged with ID that carries a single session id, which stays null until the creator
 * assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 更新单人的session的status
 */
public class UpdateSingleSessionStatusEvent extends EventData {

    public static final String ID = "UpdateSingleSessionStatusEvent";

    public String sessionId;

    public UpdateSingleSessionStatusEvent() {
        id = ID;
    }
}
