/*
 * Holds protected import defaults: empty label, intensity 5, tag -1, no filter group, not
 * enhanced, not locked and visible.
 */
package com.draletro.beauty.albumimport;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilterGroupBase;

public class BaseImportParams {
    protected String label = "";
    protected int intensity = 5;
    protected int tag = -1;
    protected GPUImageFilterGroupBase filterGroup = null;
    protected boolean enhanced = false;
    protected boolean locked = false;
    protected boolean visible = true;
}
