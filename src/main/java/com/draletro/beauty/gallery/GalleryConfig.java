/*
 * Compile-time constants: an empty-string and -1 missing-value sentinel, the gallery package name,
 * and release, lite, non-debug build values.
 */
package com.draletro.beauty.gallery;

public final class GalleryConfig {

  public static final String EMPTY_STRING = "";
  public static final int    NO_VALUE     = -1;

  public final static String PACKAGE_NAME = "com.draletro.beauty.gallery";
  public final static String BUILD_TYPE   = "release";
  public final static String FLAVOR       = "lite";
  public final static boolean DEBUG = false;
}
