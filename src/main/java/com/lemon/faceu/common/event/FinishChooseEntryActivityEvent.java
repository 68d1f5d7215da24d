/*
 * Data-free event; construction only sets super.id to "FinishChooseEntryActivityEvent", which is
 * all it carries.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class FinishChooseEntryActivityEvent extends EventData {

    public static final String ID = "FinishChooseEntryActivityEvent";

    public FinishChooseEntryActivityEvent() {
        super.id = ID;
    }

}
