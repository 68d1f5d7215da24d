package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Events reach the listeners registered under the id strings the app's screens use.
 */
public class EventPostTest {

    @Test
    public void eventsReachListenersByTheirIds() {
        final List<EventData> received = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public boolean onEvent(EventData event) {
                received.add(event);
                return false;
            }
        };
        String[] ids = {"ForceUpdateEvent", "AbversSetEventextends", CompositionEvent.ID, DeviceIdChangeEvent.ID};
        for (String id : ids) {
            EventBus.getInstance().addListener(id, listener);
        }
        try {
            EventBus.getInstance().post(new UpdateEvent());
            EventBus.getInstance().post(new AbversSetEvent("v1"));
            EventBus.getInstance().post(new CompositionEvent(true));
            EventBus.getInstance().post(DeviceIdChangeEvent.create());
        } finally {
            for (String id : ids) {
                EventBus.getInstance().removeListener(id, listener);
            }
        }
        assertEquals(4, received.size());
        assertEquals("v1", ((AbversSetEvent) received.get(1)).content);
    }
}
