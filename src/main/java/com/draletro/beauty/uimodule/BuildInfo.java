/*
 * Fixed build constants for the UI module: a release, non-debug, lite build with an empty flavor.
 */
package com.draletro.beauty.uimodule;

public final class BuildInfo {

    public static final String packageName = "com.draletro.beauty.uimodule";
    public static final boolean DEBUG = false;
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final String edition = "lite";
    public static final int NO_VALUE = -1;
}
