package com.lorbevex.vp_log;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lorbevex.vp_log";
  public static final String BUILD_TYPE = "release";
}
