/*
 * Three int codes for the preview state: idle is 0, running is 1 and stopped is 2.
 */
package com.lm.fucamera.state;

public class PreviewState {
    public static final int STATE_IDLE = 0x0;
    public static final int STATE_RUNNING = 0x1;
    public static final int STATE_STOPPED = 0x2;
}
