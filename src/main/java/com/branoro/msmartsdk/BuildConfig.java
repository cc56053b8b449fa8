package com.branoro.msmartsdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.branoro.msmartsdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String SERVER_HOST = "https://iot4.appliance-cloud.example/v1";
  public static final String SERVER_HOST_ADDRESS = "iot4.appliance-cloud.example";
  public static final int HTTP_TIME_OUT = 10000;
  public static final int CREATE_CHANNEL_INTERVAL = 12000;
  public static final Boolean IS_USE_CUSTOM_SSID = true;
  public static final Boolean SST_ENABLE = true;
  public static final String SLK_VERSION_NAME = "2.61";
  public static final String A_SERVER_VERSION = "v1";
  public static final String A_SLK_DOMAIN = "iot4.appliance-cloud.example";
  public static final String A_SLK_PORT = "10050";
  public static final String A_HTTP_HEAD = "https://";
  public static final String TOKEN_PORT = "8090";
  public static final String BIND_CHECK_SERVER_DOMAIN = "iot1.appliance-cloud.example";
  public static final String BIND_CHECK_SERVER_PORT = "38080";
  public static final Boolean isFamilyType = false;
  public static final Boolean isSupportPlugin = true;
  public static final Boolean isSupportLan = true;
  public static final Boolean isSupportWan = true;
}
