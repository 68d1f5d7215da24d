/*
 * Implements the detector interface with no detection. Setters and mode changes are ignored, and
 * detect reports each frame as not detected to the single result listener and returns false.
 * process clears a frame's face count and result flag, and the count queries return zero.
 */
package com.lm.fucamera.display;

import android.graphics.PointF;

import com.lm.camerabase.common.CameraRotation;
import com.lm.camerabase.common.FrameSizes;
import com.lm.camerabase.detect.DetectFlags;
import com.lm.camerabase.detect.DetectorApi;
import com.lm.camerabase.detect.FrameData;
import com.lm.camerabase.frame.Frame;

/**
 * The detector a provider starts with when no detection engine is attached: it finds nothing and
 * reports every frame as not detected to the result listener.
 */
public class NoOpDetector implements DetectorApi {
    /**
     * Both sides of the square that getFrameSize reports; a new Size is made on each call.
     */
    private static final int SAMPLE_SIZE = 256;

    private ResultListener resultListener;

    @Override
    public void setFrameCallback(FrameCallback cb) {
    }

    @Override
    public void setIndexListener(IndexListener listener) {
    }

    @Override
    public void setResultListener(String id, ResultListener listener) {
        // Only one listener is kept: the id is ignored, and a later call replaces the earlier
        // listener.
        resultListener = listener;
    }

    @Override
    public boolean detect(Frame frame, CameraRotation rotation, int flags) {
        // Nothing is reported before a listener is set or after release(), since the field is then
        // null.
        if (resultListener != null) {
            resultListener.onResult(false, frame);
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void release() {
        resultListener = null;
    }

    @Override
    public int process(FrameData frame, int deviceOri, int camFacing) {
        // A null frame is skipped, and the result is 0 either way.
        if (frame != null) {
            frame.faceCount = 0;
            frame.hasResult = false;
        }
        return 0;
    }

    @Override
    public int getFaceCount() {
        return 0;
    }

    @Override
    public int getHandCount() {
        return 0;
    }

    @Override
    public FrameSizes.Size getFrameSize() {
        return new FrameSizes.Size(SAMPLE_SIZE, SAMPLE_SIZE);
    }

    @Override
    public PointF[] getPoints(int index, int detectFlags) {
        return null;
    }

    @Override
    public void setDetectFlags(DetectFlags flags) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void onDestroy() {
        release();
    }
}
