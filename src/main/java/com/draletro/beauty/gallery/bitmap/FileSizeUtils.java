/*
 * Returns a file's byte length for a path, or 0 when the path is null or absent.
 */
package com.draletro.beauty.gallery.bitmap;

import java.io.File;

public class FileSizeUtils {
    public static int getFileSize(String str) {
        if (str == null) {
            return 0;
        }
        File file = new File(str);
        if (file.exists()) {
            return (int) file.length();
        }
        return 0;
    }
}
