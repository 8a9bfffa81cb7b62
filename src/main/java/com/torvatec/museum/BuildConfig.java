package com.torvatec.museum;

/**
 * This class is in charge of storing values depending on the build flavour
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.torvatec.museum.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envProdCN";
  public static final String SPLUNK_APP_ENVIRONMENT = "STORE";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.2.3";
  public static final String SPLUNK_API_KEY = "YOUR_SPLUNK_API_KEY";
  public static final boolean DEBUG = false;
}
