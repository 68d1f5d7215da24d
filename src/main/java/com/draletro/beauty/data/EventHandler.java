/*
 * Listener whose onEvent casts each event to NetworkStateChangeEvent and then returns false,
 * taking no other action.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.event.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;

/**
 * Application 内的事件处理器
 *
 */
public class EventHandler extends EventListener {
    @Override
    public boolean onEvent(EventData clientEvent) {
        NetworkStateChangeEvent networkStateChangeEvent = (NetworkStateChangeEvent) clientEvent;

        return false;
    }
}
