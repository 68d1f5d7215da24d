package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * Extra data handed along with a section change of a filter group.
 */
public class SectionExtra {
}
