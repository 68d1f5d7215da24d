package com.lm.camerabase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lm.camerabase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";

  public static final String BUILD_CODE = "444";
  public static final String BUILD_SUFFIX = "";
  public static final String BUILD_TIME = "2018/10/08 17:09:37.602";
  public static final String GIT_REVISION = "b4a5fab5164e05c31898ada28fee6ba50d781e57";
  public static final String VERSION_NAME_FULL = "lite-SNAPSHOT";
}
