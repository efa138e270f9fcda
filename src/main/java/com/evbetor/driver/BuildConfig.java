package com.evbetor.driver;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evbetor.driver";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "2.3.51";
  public static final boolean meta_data_not_quinox_mode = true;
}
