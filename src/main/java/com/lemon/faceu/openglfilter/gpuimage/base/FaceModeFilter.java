package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter with a named face mode whose level the camera screen's slider sets.
 */
public interface FaceModeFilter {
    boolean isFaceModeEnabled();

    String getFaceModeName();

    float getFaceModeLevel();

    /**
     * Called with the slider's value; no range is fixed here.
     */
    void setFaceModeLevel(float level);
}
