/*
 * Aspect-ratio arithmetic for output sizes: compares two width:height ratios within a small
 * tolerance, tests that a size fits a surface, and fits the largest size of a given ratio inside a
 * box.
 */
package com.lm.camerabase.utils;

import com.lm.camerabase.common.FrameSizes;

/**
 * Aspect-ratio helpers for fitting an output size.
 */
public class SizeUtil {
    private static final float EPSILON = 0.01f;

    public static boolean isSameRatio(int width1, int height1, int width2, int height2) {
        // With a zero height the float division is skipped and the cross products are compared
        // exactly, so 0x0 against 5x0 counts as the same ratio.
        if (height1 == 0 || height2 == 0) {
            return width1 * height2 == width2 * height1;
        }
        return Math.abs(width1 / (float) height1 - width2 / (float) height2) < EPSILON;
    }

    public static boolean fitsSurface(int width, int height, int surfaceWidth, int surfaceHeight) {
        return width <= surfaceWidth && height <= surfaceHeight;
    }

    /**
     * The largest size of ratio width:height that fits inside maxWidth x maxHeight.
     */
    public static FrameSizes.Size fitSize(int maxWidth, int maxHeight, int width, int height) {
        if (width <= 0 || height <= 0) {
            return new FrameSizes.Size(maxWidth, maxHeight);
        }
        // The cross products are compared in long to avoid overflow; e.g. box 1000x1000 with 16:9
        // gives 9000 > 16000 false, so the result is 1000x562, with the division truncated.
        if ((long) maxWidth * height > (long) maxHeight * width) {
            return new FrameSizes.Size(maxHeight * width / height, maxHeight);
        }
        return new FrameSizes.Size(maxWidth, maxWidth * height / width);
    }
}
