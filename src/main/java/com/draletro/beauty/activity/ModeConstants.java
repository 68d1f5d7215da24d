/*
 * Six integer mode identifiers, numbered from zero to five, kept as compile-time constants.
 */
package com.draletro.beauty.activity;

public class ModeConstants {
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
}
