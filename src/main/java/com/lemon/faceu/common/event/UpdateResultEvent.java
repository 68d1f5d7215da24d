/*
 * Event tagged with ID; its result string stays null until the creator assigns it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 更新结果
 */
public class UpdateResultEvent extends EventData {

    public static final String ID = "UpdateResultEvent";

    public String result;

    public UpdateResultEvent() {
        id = ID;
    }
}
