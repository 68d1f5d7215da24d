package com.draletro.beauty.abtest;

import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;

class AbManager$1 extends EventListener {
    final AbManager manager;


    AbManager$1(AbManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onEvent(EventData eventData) {
        // Fetches only once a non-empty device id exists. The handler always returns false.
        if (manager.refreshPolicy.hasDeviceId()) {
            manager.fetchAbTests(true);
        }
        return false;
    }
}
