// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served).
// No network: page views, sessions and events are recorded in the log (tag "MobclickAgent").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    /** When on, onResume/onPause also count the activity as a page (the app turns it off). */
    private static boolean activityDurationTrack = true;

    private static void record(String entry) {
        Log.i("MobclickAgent", entry);
    }

    public static void openActivityDurationTrack(boolean enable) {
        activityDurationTrack = enable;
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
        record("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        record("sessionResume");
        if (activityDurationTrack) onPageStart(context.getClass().getName());
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) onPageEnd(context.getClass().getName());
        record("sessionPause");
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event:" + eventId + ":" + label);
    }
}
