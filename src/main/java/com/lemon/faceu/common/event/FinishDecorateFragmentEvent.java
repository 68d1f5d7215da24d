/*
 * Data-free event carrying only the ID "FinishDecorateFragmentEvent", which its constructor writes
 * into super.id.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class FinishDecorateFragmentEvent extends EventData {

    public static final String ID = "FinishDecorateFragmentEvent";

    public FinishDecorateFragmentEvent() {
        super.id = ID;
    }

}
