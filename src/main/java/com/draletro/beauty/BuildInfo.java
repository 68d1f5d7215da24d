/*
 * Build constants for this package: application id, build type, flavor, debug flag, and version
 * code and name.
 */
package com.draletro.beauty;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.gorgeous.liteinternational.lite";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lite";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
