package com.zalvono.dsmail;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvono.dsmail.china";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "china";
  public static final int VERSION_CODE = 951;
  public static final String VERSION_NAME = "3.0.2";
  public static final boolean IS_CHINA = true;
}
