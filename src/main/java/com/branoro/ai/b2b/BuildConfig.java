package com.branoro.ai.b2b;

public final class  BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.branoro.ai.b2b";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  public static final boolean PLUG_DEBUG = false;
  /** 启动log           */
  public static final boolean ENABLE_LOG = true;
  /** Internet server  */
  public static final boolean PUBLIC_SERVER = true;
  public static final String  DOMAIN = "iot4.server.example";
  public static final String  PORT = "10050";
  public static final boolean PUBLIC = true;
}
