package com.melsadex.join.homed.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.melsadex.join.homed.mobile.zhaotong";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "zhaotong";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";

  public static final boolean useMobileWisdomModule = false;

  public static final boolean useVedioConferenceModule = false;
}
