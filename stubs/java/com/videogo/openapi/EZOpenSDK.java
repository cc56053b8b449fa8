// Stand-in for the EZVIZ open SDK's com.videogo.openapi.EZOpenSDK (camera cloud, not served).
// No network: initLib only keeps the app key.
package com.videogo.openapi;

import android.app.Application;

public class EZOpenSDK {
    private static String appKey;

    public static boolean initLib(Application application, String appKey, String loadLibraryAbsPath) {
        EZOpenSDK.appKey = appKey;
        return true;
    }
}
