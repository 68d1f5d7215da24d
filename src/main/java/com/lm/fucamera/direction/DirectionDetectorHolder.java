/*
 * Lazily builds one shared DirectionDetector from DetectorConfig.DIRECTION_DETECTOR_CONFIG and
 * returns that same instance on every later call; only the context from the first call is used,
 * and later contexts are ignored.
 */
package com.lm.fucamera.direction;

import android.content.Context;

import com.lm.camerabase.config.DetectorConfig;
import com.lm.camerabase.detect.DirectionDetector;

public class DirectionDetectorHolder {
    private static DirectionDetector directionDetector = null;

    private DirectionDetectorHolder() {}

    public static DirectionDetector getDirectionDetector(Context context) {
        if (directionDetector == null) {
            directionDetector = new DirectionDetector(DetectorConfig.DIRECTION_DETECTOR_CONFIG, context);
        }

        return directionDetector;
    }
}
