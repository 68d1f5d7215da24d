/*
 * Event tagged with ID that carries an action fixed at construction; the IntRange annotation
 * limits it to ACTION_OFFLINE (0) through ACTION_ONLINE (1) for static checks only, and nothing
 * enforces this at runtime.
 */
package com.lemon.faceu.common.event;

import android.support.annotation.IntRange;

import com.lemon.faceu.sdk.event.EventData;

/**
 * 好友在线状态的事件
 */
public class UserPresenceEvent extends EventData {

    public static final String ID = "UserPresenceEvent";

    public static final int ACTION_OFFLINE = 0;
    public static final int ACTION_ONLINE = 1;

    private int action;

    public UserPresenceEvent(@IntRange(from = ACTION_OFFLINE, to = ACTION_ONLINE) int action) {
        this.action = action;
        id = ID;
    }

    public int getAction() {
        return action;
    }
}
