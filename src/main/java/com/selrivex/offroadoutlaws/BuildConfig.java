package com.selrivex.offroadoutlaws;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mp3videoconverter.videotomp3.videotomp3converter";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 999999999;
  public static final String VERSION_NAME = "8999.9999.9999";
}
