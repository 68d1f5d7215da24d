/*
 * Keeps process-wide counters for the render pipeline on one shared instance: frames and their
 * total time, decodes, detection starts and finishes, and captures with the last capture's
 * duration. Times are measured with elapsedRealtime. Every method synchronizes on the instance, so
 * any thread may update the counters.
 */
package com.lm.fucamera.stats;

import android.os.SystemClock;

import com.lm.camerabase.utils.CameraLog;

/**
 * Counts and times what the render pipeline does (frames drawn, decodes, detections, captures) and
 * logs the totals on dump().
 */
public class RenderStats {
    private static final String TAG = "RenderStats";
    public static final RenderStats INSTANCE = new RenderStats();

    private int frames;
    private long frameTimeTotal;
    /**
     * Zero means no frame is being timed; beginFrame sets it and endFrame clears it.
     */
    private long frameStart;
    private int decodes;
    private int detects;
    private int detectsFinished;
    private int captures;
    private long captureStart;
    private long lastCaptureTime;

    public synchronized void beginFrame() {
        frameStart = SystemClock.elapsedRealtime();
    }

    public synchronized void endFrame() {
        // Without a preceding beginFrame the frame is still counted but adds no time, which lowers
        // the logged average.
        if (frameStart > 0) {
            frameTimeTotal += SystemClock.elapsedRealtime() - frameStart;
            frameStart = 0;
        }
        frames++;
    }

    public synchronized void recordFrame() {
        frames++;
    }

    public synchronized void recordDecode() {
        decodes++;
    }

    public synchronized void recordDetect() {
        detects++;
    }

    public synchronized void recordDetectFinish() {
        detectsFinished++;
    }

    public synchronized void beginCapture() {
        captureStart = SystemClock.elapsedRealtime();
    }

    public synchronized void endCapture() {
        if (captureStart > 0) {
            lastCaptureTime = SystemClock.elapsedRealtime() - captureStart;
            captureStart = 0;
        }
        captures++;
    }

    public synchronized int getFrames() {
        return frames;
    }

    public synchronized long getLastCaptureTime() {
        return lastCaptureTime;
    }

    public synchronized void dump() {
        // The average is in whole ms; e.g. 3 frames totalling 50 ms logs 16, and zero frames logs
        // 0 instead of dividing by zero.
        CameraLog.info(TAG, "frames=" + frames + " avgFrameMs=" + (frames == 0 ? 0 : frameTimeTotal / frames)
                + " decodes=" + decodes + " detects=" + detects + "/" + detectsFinished
                + " captures=" + captures + " lastCaptureMs=" + lastCaptureTime);
    }

    /**
     * lastCaptureTime is not cleared, so the last capture duration survives a reset.
     */
    public synchronized void reset() {
        frames = 0;
        frameTimeTotal = 0;
        frameStart = 0;
        decodes = 0;
        detects = 0;
        detectsFinished = 0;
        captures = 0;
        captureStart = 0;
    }
}
