// Stand-in for the EZVIZ SDK's com.videogo.constant.Config (logging switch).
package com.videogo.constant;

public class Config {
    public static boolean LOGGING = false;
}
