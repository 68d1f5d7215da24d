/*
 * Event with no payload; the constructor only sets the inherited id to ID.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.EventData;

public class PreviewSizeChangeEvent extends EventData {
    public static final String ID = "CamerPreviewSizeChange";
    public PreviewSizeChangeEvent() {
        id = ID;
    }
}
