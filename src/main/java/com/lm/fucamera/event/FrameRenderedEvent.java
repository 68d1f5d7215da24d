package com.lm.fucamera.event;

import com.lm.camerabase.c.Event;

/**
 * Sent on the camera event bus when the display has drawn a frame.
 */
public class FrameRenderedEvent extends Event {
    /**
     * A fixed string, so the id stays the same if the class is renamed.
     */
    public static final String ID = "FrameRenderedEvent";

    public FrameRenderedEvent() {
        super(ID);
    }
}
