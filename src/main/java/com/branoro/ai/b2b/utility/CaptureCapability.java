/*
 * Starts an activity for a result; the context must be an Activity, or the cast throws
 * ClassCastException.
 */
package com.branoro.ai.b2b.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CaptureCapability {
	public static void startCaptureActivity(Context context, int requestCode, Intent it) {
		Activity activity = (Activity) context;
		activity.startActivityForResult(it, requestCode);
	}
}
