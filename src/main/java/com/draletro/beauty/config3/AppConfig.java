/*
 * Fixed build constants: debug flag, flavor, application id and build type, plus a -1 integer and
 * an empty-string constant.
 */
package com.draletro.beauty.config3;

public final class AppConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "lite";
    public static final int NO_VALUE = -1;
    public static final String EMPTY = "";
    public static final String APPLICATION_ID = "com.draletro.beauty.libcamera";
    public static final String BUILD_TYPE = "release";
}
