/*
 * Event with no payload; its constructor only tags the instance with ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 特效更新
 */
public class EffectUpdateEvent extends EventData {

    public static final String ID = "EffectUpdateEvent";

    public EffectUpdateEvent() {
        id = ID;
    }
}
