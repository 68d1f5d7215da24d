package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A face filter whose strength the user sets (0..100), known by its id and filter type.
 */
public interface FaceDetectable {
    /**
     * Nothing here bounds the value; implementers get it as passed.
     */
    void setStrength(int strength);

    String getId();

    int getType();
}
