/*
 * Region, rotation and owner are fixed at construction, while face count and frame data are set
 * afterwards by the pipeline. getWidth and getHeight report the region's size whatever the
 * rotation.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A captured frame held in DisplayRender's cache framebuffer and handed to a
 * RenderView.FrameListener. The bitmap is read from the cache on first request, off the GL thread.
 */
public class CachedBitmapFrame implements FrameSupplier {
    private final Rect rect;
    private final int rotation;
    private final DisplayRender owner;
    private int faceCount;
    private FrameData frameData;
    private Bitmap bitmap;

    public CachedBitmapFrame(int fboId, Rect rect, int rotation, DisplayRender owner) {
        this.rect = rect;
        this.rotation = rotation;
        this.owner = owner;
    }

    /** Number of faces found in the captured frame. */
    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    /** Raw frame data filled by the pipeline alongside the capture. */
    public void setFrameData(FrameData frameData) {
        this.frameData = frameData;
    }

    @Override
    public int getWidth() {
        return rect.width();
    }

    @Override
    public int getHeight() {
        return rect.height();
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public synchronized Bitmap getBitmap() {
        // The read runs once under the lock, so two first callers do not both read. A null result
        // is not kept, so the next call asks the owner again.
        if (bitmap == null) {
            bitmap = owner.captureRegion(rotation, rect);
        }
        return bitmap;
    }

    @Override
    public FrameData getFrameData() {
        return frameData;
    }

    @Override
    public int getFormat() {
        // A frame without frame data reports the texture format.
        return frameData != null ? frameData.format : FrameData.FORMAT_TEXTURE;
    }
}
