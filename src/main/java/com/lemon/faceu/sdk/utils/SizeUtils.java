/*
 * Holds a mutable width and height pair in the nested Size class; the outer class has no
 * instances.
 */
package com.lemon.faceu.sdk.utils;

/**
 * Size holders.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
