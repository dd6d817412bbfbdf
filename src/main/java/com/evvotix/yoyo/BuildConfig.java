package com.evvotix.yoyo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvotix.yoyo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yoyo";
  public static final int VERSION_CODE = 1084;
  public static final String VERSION_NAME = "2.4";
}
