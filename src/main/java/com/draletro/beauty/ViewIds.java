/*
 * Holds 0 as the constant for a view without an id.
 */
package com.draletro.beauty;

public class ViewIds {
    public static final int NO_ID = 0;
}
