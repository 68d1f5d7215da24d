/*
 * Holds two shared int id constants, NO_ID as -1 and DEFAULT_ID as 0.
 */
package com.draletro.beauty.posture;

public class PostureDefaults {
    public static final int NO_ID = -1;

    public static final int DEFAULT_ID = 0;
}
