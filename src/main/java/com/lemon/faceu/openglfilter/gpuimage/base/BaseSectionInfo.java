package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * What a filter group knows about its sections: the prefix of its resource names and the filter
 * type its sections default to.
 */
public abstract class BaseSectionInfo {
    /**
     * Both are abstract; the base holds no state of its own.
     */
    public abstract String getPrefix();

    public abstract int getDefaultType();
}
