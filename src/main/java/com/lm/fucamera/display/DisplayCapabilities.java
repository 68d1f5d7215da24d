package com.lm.fucamera.display;

/**
 * What the device and the app let the display pipeline do. The app hands in its own subclass;
 * this base allows frame capture and mirroring and no face filtering.
 */
public class DisplayCapabilities {
    /** Capture at high quality (whole picture frames rather than preview frames). */
    public static boolean highQualityEnabled = false;

    /** Whether preview frames may be read back from the surface texture for detection. */
    public boolean supportsFrameCapture() {
        // A subclass returns false to keep preview frames from being read back for detection.
        return true;
    }

    /**
     * Both Fu answers are false here, so Fu paths stay off unless a subclass overrides them.
     */
    public boolean isFuSupported() {
        return false;
    }

    public boolean isFuFilterEnabled() {
        return false;
    }

    public boolean isMirrorEnabled() {
        return true;
    }
}
