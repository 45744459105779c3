package com.quarevex.cn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quarevex.cn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.530";
  public static final int VERSION_CODE = 11610;
}
