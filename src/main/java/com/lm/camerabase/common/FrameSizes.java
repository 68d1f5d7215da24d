package com.lm.camerabase.common;

public class FrameSizes {
    /** A frame size in pixels; Frame.UNSET (-1) where not known. */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Prints as "1280x720"; an unknown side shows as -1.
            return width + "x" + height;
        }
    }
}
