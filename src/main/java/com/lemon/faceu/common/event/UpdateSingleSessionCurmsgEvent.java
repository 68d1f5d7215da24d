/*
 * Event tagged with ID that carries a single session id, which stays null until the creator
 * assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 更新单人的未读消息的curSyncId
 */
public class UpdateSingleSessionCurmsgEvent extends EventData {

    public static final String ID = "UpdateSingleSessionCurmsgEvent";

    public String sessionId;

    public UpdateSingleSessionCurmsgEvent() {
        id = ID;
    }
}
