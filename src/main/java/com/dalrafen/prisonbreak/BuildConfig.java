package com.dalrafen.prisonbreak;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrafen.prisonbreak";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayGlobal";
  public static final int VERSION_CODE = 21093039;
  public static final String VERSION_NAME = "1.146.1225";
  public static final String FLAVOR_channel = "googleplay";
  public static final String FLAVOR_region = "global";
  public static final String facebook_home_page = "https://www.facebook.com/samplepage";
  public static final boolean Use_Adjust = false;
  public static final boolean Use_AppsFlyer = true;
}
