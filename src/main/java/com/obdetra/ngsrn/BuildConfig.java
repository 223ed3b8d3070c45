package com.obdetra.ngsrn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hdib.ngsrn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hdibPro";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "0.0";
}
