package com.lemon.faceu.plugin.camera.cache;

import com.lm.fucamera.display.FrameSupplier;

/**
 * Holds the last captured frame until the next capture, a failed capture or a GL release clears it.
 */
public class FrameCache {

    private static final FrameCache INSTANCE = new FrameCache();

    private volatile FrameSupplier frame;

    public static FrameCache getInstance() {
        return INSTANCE;
    }

    public void put(FrameSupplier frame) {
        this.frame = frame;
    }

    public void clear() {
        frame = null;
    }
}
