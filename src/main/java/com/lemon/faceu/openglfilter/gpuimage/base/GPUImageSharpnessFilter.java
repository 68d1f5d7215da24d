package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * Sharpening pass of the camera filter chain; it draws with the plain GPUImageFilter shaders.
 */
public class GPUImageSharpnessFilter extends GPUImageFilter {
}
