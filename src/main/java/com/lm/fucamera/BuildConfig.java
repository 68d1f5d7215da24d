package com.lm.fucamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lm.fucamera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FULL_VERSION = "lite-SNAPSHOT";
  public static final String BUILD_ID = "444";
  public static final String GIT_COMMIT = "b4a5fab5164e05c31898ada28fee6ba50d781e57";
  public static final String BUILD_TIME = "2018/10/08 17:09:55.891";
  public static final String BUILD_SUFFIX = "";
}
