/*
 * Event subclass that carries only its fixed ID, which it passes to the Event constructor.
 */
package com.lm.fucamera.filter;

import com.lm.camerabase.c.Event;

public class NoneFilter extends Event {
    public static final String ID = "a";
    public NoneFilter() {
        super(ID);
    }
}
