package com.kwai.opensdk.kwaigame;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.kwai.opensdk.kwaigame";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final String CHANNEL = "ks";

  public static final String BRANCH = "beta-1.19.10";

  public static final String SDK_NAME = "allinsdk";

  public static final int VERSION_CODE = 101910;

  public static final String VERSION_NAME = "1.19.10";

}
