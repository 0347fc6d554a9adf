package com.zenrelio.bleTools;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrelio.bleTools";
  public static final String BUILD_TYPE = "release";
}
