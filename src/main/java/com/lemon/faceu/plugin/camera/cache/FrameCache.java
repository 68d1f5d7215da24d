package com.lemon.faceu.plugin.camera.cache;

import android.graphics.Bitmap;

import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lm.fucamera.display.FrameSupplier;

/**
 * Holds the last captured frame until the next capture, a failed capture or a GL release clears it.
 * Each captured frame is also the source the picture editor loads through DecorateManager.
 */
public class FrameCache {

    private static final FrameCache INSTANCE = new FrameCache();

    private volatile FrameSupplier frame;

    private volatile Bitmap capturedBitmap;

    public static FrameCache getInstance() {
        return INSTANCE;
    }

    public void put(FrameSupplier frame) {
        this.frame = frame;
        DecorateManager.getInstance().setSource(frame);
    }

    public void clear() {
        frame = null;
        capturedBitmap = null;
    }

    /**
     * Turns the held frame into the bitmap getCapturedBitmap returns: the frame's own bitmap, or
     * one filled from its buffer data. No frame gives null.
     */
    public void prepareCapture() {
        FrameSupplier supplier = frame;
        Bitmap bitmap = null;
        if (supplier != null) {
            bitmap = supplier.getBitmap();
            FrameSupplier.FrameData data = bitmap == null ? supplier.getFrameData() : null;
            if (data != null && data.buffer != null && data.width > 0 && data.height > 0) {
                bitmap = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888);
                data.buffer.rewind();
                bitmap.copyPixelsFromBuffer(data.buffer);
            }
        }
        capturedBitmap = bitmap;
    }

    public Bitmap getCapturedBitmap() {
        return capturedBitmap;
    }
}
