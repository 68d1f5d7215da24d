/*
 * Shared constants for the decorate screens: an argument key and ten integer decorate-type codes,
 * 0 through 9.
 */
package com.draletro.beauty.decorate;

public class DecorateConstants {

    /**
     * The same key string is written as a literal in PictureDecorateFragment.sendToShare to carry
     * getTextContent().
     */
    public static final String MEDIA_DESCRIBE_KEY = "choosed_media_describe_text";

    public static final int DECORATE_TYPE_0 = 0;
    public static final int DECORATE_TYPE_1 = 1;
    public static final int DECORATE_TYPE_2 = 2;
    public static final int DECORATE_TYPE_3 = 3;
    public static final int DECORATE_TYPE_4 = 4;
    public static final int DECORATE_TYPE_5 = 5;
    public static final int DECORATE_TYPE_6 = 6;
    public static final int DECORATE_TYPE_7 = 7;
    public static final int DECORATE_TYPE_8 = 8;
    public static final int DECORATE_TYPE_9 = 9;

}
