package com.ys7.saas.mine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ys7.saas.mine";
  @Deprecated
  public static final String APPLICATION_ID_LEGACY = "com.ys7.saas.mine";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.4.0";
}
