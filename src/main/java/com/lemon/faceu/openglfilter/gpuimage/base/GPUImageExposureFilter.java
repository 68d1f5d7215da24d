package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * Exposure pass of the camera filter chain; it draws with the plain GPUImageFilter shaders and
 * holds the exposure value (0-100) the user set.
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    /**
     * Final, so a changed exposure value means building a new filter.
     */
    private final float exposureValue;

    public GPUImageExposureFilter(float exposureValue) {
        this.exposureValue = exposureValue;
    }

    public float getExposureValue() {
        return exposureValue;
    }
}
