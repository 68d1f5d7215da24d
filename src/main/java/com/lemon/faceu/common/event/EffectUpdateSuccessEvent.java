/*
 * Event with no payload; its constructor only sets the inherited id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 特效更新成功
 */
public class EffectUpdateSuccessEvent extends EventData {
    public static final String ID = "EffectUpdateSuccessEvent";

    public EffectUpdateSuccessEvent() {
        id = ID;
    }
}
