package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * A filter of the camera chain that carries the id of the effect it draws (the beauty filter's id
 * names its stored level).
 */
public class BaseFilter extends GPUImageFilter {
    /**
     * Fixed at construction; a different effect needs a new filter.
     */
    private final String filterId;

    public BaseFilter(String filterId) {
        this.filterId = filterId;
    }

    public String getFilterId() {
        return filterId;
    }
}
