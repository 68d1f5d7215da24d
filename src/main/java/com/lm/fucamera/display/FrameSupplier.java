/*
 * Describes one frame handed to RenderView.FrameListener.onFrame, available as a bitmap or as
 * FrameData.
 */
package com.lm.fucamera.display;

import android.graphics.Bitmap;

import java.nio.Buffer;

public interface FrameSupplier {

    class FrameData {

        public static final int FORMAT_BUFFER = 0;

        public static final int FORMAT_TEXTURE = 1;

        public boolean flipped;

        /**
         * Holds FORMAT_BUFFER or FORMAT_TEXTURE.
         */
        public int format;

        public int width;

        public int height;

        public int rotation;

        public Buffer buffer;

        /**
         * Leaves format at FORMAT_BUFFER (zero), flipped false and buffer null.
         */
        public FrameData() {

        }

        public FrameData(int bufWidth, int bufHeight, int rotation) {
            this.width = bufWidth;
            this.height = bufHeight;
            this.rotation = rotation;
        }
    }

    int getWidth();

    int getHeight();

    int getRotation();

    Bitmap getBitmap();

    FrameData getFrameData();

    int getFormat();
}
