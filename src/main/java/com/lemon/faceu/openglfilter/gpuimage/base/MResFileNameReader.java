package com.lemon.faceu.openglfilter.gpuimage.base;

import android.graphics.Bitmap;
import android.util.Pair;

/**
 * Reads the images of a merged resource pair by file name.
 */
public class MResFileNameReader extends MResFileReaderBase {

    public MResFileNameReader(String indexPath, String dataPath) {
        super(indexPath, dataPath);
    }

    public Bitmap loadBitmapForName(String name) {
        // An unknown name gives -1, so decode returns null; with duplicate names the first wins.
        return decode(names.indexOf(name), null);
    }

    /** Where the named file lies in getFileBuffer(), or null when it is not in the pair. */
    public Pair<Integer, Integer> getOffsetAndLength(String name) {
        int position = names.indexOf(name);
        if (position < 0) {
            return null;
        }
        int[] range = ranges.get(position);
        // Offset and length into getFileBuffer(); meaningful only after init.
        return new Pair<>(range[0], range[1]);
    }
}
