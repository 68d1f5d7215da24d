/*
 * Looks up the direction detector through the configured context on each call, and reports whether
 * it is running and whether its current direction equals its stable direction.
 */
package com.lm.fucamera.direction;

import android.content.Context;

import com.lm.camerabase.config.CameraConfig;
import com.lm.camerabase.detect.DirectionDetector;

/**
 * Answers whether the shared direction detector is running and its direction has settled.
 */
public class DirectionHelper {
    public static final DirectionHelper INSTANCE = new DirectionHelper();

    private DirectionDetector detector() {
        Context context = CameraConfig.getContext();
        // With no context this yields null, and then both checks answer false.
        return context == null ? null : DirectionDetectorHolder.getDirectionDetector(context);
    }

    public boolean isAvailable() {
        DirectionDetector detector = detector();
        return detector != null && detector.isRunning();
    }

    public boolean isStable() {
        DirectionDetector detector = detector();
        return detector != null && detector.getDirection() == detector.getStableDirection();
    }
}
