/*
 * Declares seven integer action codes, 0 to 6, and a callback receiving an action code with a
 * progress value.
 */
package com.lemon.faceu.openglfilter.gpuimage.distortion;

public interface DistortionActionListener {
    // Action type identifiers
    int ACTION_0 = 0;
    int ACTION_1 = 1;
    int ACTION_2 = 2;
    int ACTION_3 = 3;
    int ACTION_4 = 4;
    int ACTION_5 = 5;
    int ACTION_6 = 6;

    void onAction(int action, int progress);
}
