// Stand-in for iFlytek MSC's SpeechUtility: the process-wide SDK handle. Engines made before it
// exists report init error ErrorCode.ERROR_COMPONENT_NOT_INSTALLED, as the SDK does.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** params as "appid=..,engine_mode=msc"; only the first call makes the handle. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility(params);
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
