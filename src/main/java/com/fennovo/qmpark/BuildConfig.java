package com.fennovo.qmpark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennovo.qmpark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "releaseDefault";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1.2016120501";
}
