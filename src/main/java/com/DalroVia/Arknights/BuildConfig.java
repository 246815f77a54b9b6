package com.DalroVia.Arknights;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.DalroVia.Arknights";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000136;
  public static final String VERSION_NAME = "36.7.22";
}
