/*
 * Mutable public record of one import item: label, tag, filter, intensity defaulting to 5, source
 * Uri, selection, enhancement, order, lock and visibility.
 */
package com.draletro.beauty.albumimport;

import android.net.Uri;

import com.lemon.faceu.openglfilter.gpuimage.base.GPUImageFilter;

public class ImportState {
    public String label = "";
    public int tag = -1;
    public GPUImageFilter filter;
    public int intensity = 5;
    public Uri uri = null;
    public boolean selected = false;
    public boolean enhanced = false;
    public int order;
    public boolean locked = false;
    public boolean visible = true;
}
