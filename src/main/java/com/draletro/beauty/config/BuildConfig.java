package com.draletro.beauty.config;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.gorgeous.liteinternational.lite";
    public static final boolean FLAG_ENABLED = true;
    public static final String COMMON_PACKAGE = "com.draletro.beauty.common";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    public static final String VERSION_NAME_FULL = "1.0.0.0";
    public static final String BUILD_TYPE = "release";
    public static final String API_HOST = "service.photoapp.example";
    public static final String FLAVOR = "lite";
    public static final int NO_VALUE = -1;
    public static final String EMPTY = "";
}
