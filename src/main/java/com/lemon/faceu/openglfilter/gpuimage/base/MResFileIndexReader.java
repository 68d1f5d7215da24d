package com.lemon.faceu.openglfilter.gpuimage.base;

import android.graphics.Bitmap;

/**
 * Reads the frames of a merged resource pair by position, reusing the given bitmap when it fits.
 */
public class MResFileIndexReader extends MResFileReaderBase {

    public MResFileIndexReader(String indexPath, String dataPath) {
        super(indexPath, dataPath);
    }

    public Bitmap loadBitmapAtIndex(int index, Bitmap reuse) {
        // Null for an index outside the pair or before init; reuse applies only when mutable and
        // not recycled.
        return decode(index, reuse);
    }
}
