package com.priveren.keyrisdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.priveren.keyrisdk";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "4.3.0-alpha01";
}
