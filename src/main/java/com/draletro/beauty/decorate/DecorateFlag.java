/*
 * Holds a process-wide shown flag, read by isShown and cleared by resetShown.
 */
package com.draletro.beauty.decorate;

public class DecorateFlag {
    private static boolean shown = false;

    public static boolean isShown() {
        return shown;
    }

    public static void resetShown() {
        shown = false;
    }
}
