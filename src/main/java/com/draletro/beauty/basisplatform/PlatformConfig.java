/*
 * Version, package, build type, flavor and debug values held as compile-time constants; classes
 * that read them get the values inlined, so changing one means recompiling those readers.
 */
package com.draletro.beauty.basisplatform;

/**
 * <p>
 * 一些编译期的配置以常量的形式放到本类里来
 */

public final class PlatformConfig {

    /** 1 */
    public static final int versionCode = 1;

    /** 1.0 */
    public static final String versionName = "1.0";

    public static final String packageName =
            "com.draletro.beauty.basisplatform";

    public static final String buildType =
            "release";

    public static final String flavor =
            "lite";

    public static final boolean DEBUG = false;

}
