package com.netease.zmqh5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.netease.g129na";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String BRANCH = "release_na";
  public static final String ENGINE_VERSION = "a60a242603996b93f994f7e871619b9f65fb85e6";
  public static final int VERSION_CODE = 1000025;
  public static final String VERSION_NAME = "1.0.25";
}
