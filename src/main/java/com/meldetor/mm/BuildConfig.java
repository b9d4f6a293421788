package com.meldetor.mm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meldetor.mm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1023;
  public static final String VERSION_NAME = "1.0.23";
}
