/*
 * Event tagged with ID that carries a message id, a status and a message type, each zero until
 * assigned.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 消息状态改变事件
 */
public class MsgStatusChangedEvent extends EventData {

    public static final String ID = "MsgStatusChangedEvent";

    public long msgId = 0L;
    public int status = 0;
    public int msgType = 0;

    public MsgStatusChangedEvent() {
        id = ID;
    }
}
