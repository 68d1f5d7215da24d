/*
 * Compile-time constants describing this module's build: release, non-debug, lite flavor, version
 * name 1.0, version code 1.
 */
package com.lemon.faceu.ktcommon;

public final class KtCommonBuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lemon.faceu.ktcommon";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lite";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
