/*
 * Describes one capture request that CameraController.requestCapture passes to the renderer. It
 * holds a bit mask of the wanted results, an optional RenderFactory, the listener to notify, an
 * optional crop rectangle and a list of animation listeners.
 */
package com.lm.fucamera.capture;

import android.graphics.RectF;

import com.lm.fucamera.display.AnimationTransition;
import com.lm.fucamera.display.RenderFactory;
import com.lm.fucamera.display.RenderView;

import java.util.ArrayList;
import java.util.List;

public class CaptureAction
{
    /**
     * Each flag is a distinct bit (1, 2, 4, 8), so flags can be OR-ed together: FLAG_FRAME |
     * FLAG_ENCODED = 5.
     */
    public static final int FLAG_ENCODED = 4;
    public static final int FLAG_FRAME = 1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_PREVIEW = 2;
    public static final int FLAG_SNAPSHOT = 8;
    private RectF cropRect;
    private final RenderView.FrameListener callback;
    private final int captureFlags;
    private final RenderFactory processor;
    /**
     * getOutputs returns this list itself, so callers add listeners by changing it.
     */
    private final List<AnimationTransition.AnimationListener> outputs = new ArrayList<>();

    public CaptureAction(int captureFlags, RenderFactory processor, RenderView.FrameListener callback)
    {
        this.captureFlags = captureFlags;
        this.processor = processor;
        this.callback = callback;
    }

    public CaptureAction(int captureFlags, RenderView.FrameListener callback)
    {
        // Without a processor, getProcessor returns null.
        this(captureFlags, null, callback);
    }

    public int getCaptureFlags()
    {
        return captureFlags;
    }

    public RenderFactory getProcessor()
    {
        return processor;
    }

    public RenderView.FrameListener getCallback()
    {
        return callback;
    }

    public List<AnimationTransition.AnimationListener> getOutputs()
    {
        return outputs;
    }

    /**
     * True only when every bit of flag is set. With flags 5, hasFlag(1) and hasFlag(5) are true
     * but hasFlag(3) is false, and hasFlag(FLAG_NONE) is always true.
     */
    public boolean hasFlag(int flag)
    {
        return (captureFlags & flag) == flag;
    }

    /**
     * The only field that can change after construction; it stays null unless set.
     */
    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    @Override
    public String toString()
    {
        return "CaptureAction{mCaptureFlags=" + captureFlags + ", mProcessor=" + processor + ", mCallback=" + callback + "}";
    }
}
