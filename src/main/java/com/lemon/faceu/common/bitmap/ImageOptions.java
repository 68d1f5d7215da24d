/*
 * Decode-option types passed with load requests and cast by ImageLoader's LoadThread to match the
 * key's prefix: sizes for files, video thumbnails and assets, and a byte key for encrypted images.
 */
package com.lemon.faceu.common.bitmap;

/**
 * Image options class for loading image
 */
public class ImageOptions {
    public static abstract class ImageOptionsBase {
        /**
         * Gives a string form of the options.
         */
        public abstract String cacheKey();
    }

    /**
     * image with size parameters
     */
    public static class SizeOptions extends ImageOptionsBase {
        /**
         * -1 is the default for a size that was not set.
         */
        public int width = -1;
        public int height = -1;

        @Override
        public String cacheKey() {
            // With the defaults this gives "-1x-1".
            return width + "x" + height;
        }
    }

    /**
     * asset image with size parameters
     */
    public static class AssetOptions extends ImageOptionsBase {
        public int width = -1;
        public int height = -1;

        @Override
        public String cacheKey() {
            return width + "x" + height;
        }
    }

    /**
     * image with rotation parameter
     */
    public static class RotatedSizeOptions extends SizeOptions {
        /**
         * Inherits cacheKey from SizeOptions, so rotation is not part of that string.
         */
        public int rotation = -1;
    }

    public static class EncryptedOptions extends ImageOptionsBase {
        public byte[] key = null;

        public EncryptedOptions() {
        }


        @Override
        public String cacheKey() {
            return "";
        }
    }

}
