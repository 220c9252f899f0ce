package com.vanniktech.daily;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.vanniktech.daily";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 28;

  public static final String VERSION_NAME = "1.5.10";

  public static final String BANNER_DAILY_KEY = "YOUR_BANNER_DAILY_AD_UNIT_ID";

  public static final String BANNER_HOME_KEY = "YOUR_BANNER_HOME_AD_UNIT_ID";

  public static final String INTERSTITIAL_DAILY_KEY = "YOUR_INTERSTITIAL_DAILY_AD_UNIT_ID";

  public static final String INTERSTITIAL_HOME_KEY = "YOUR_INTERSTITIAL_HOME_AD_UNIT_ID";

  public static final String REWARDED_INTERSTITIAL_UNLIMITED_PICTURES = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";

  public static final String LANGUAGES = "en,de,es";
}
