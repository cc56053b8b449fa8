package com.branoro.ai.b2b.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.ai.b2b.services.PersistentService;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Log tag, spelled the same as the class name so its log lines can be filtered by it.
	 */
	public static final String TAG = "BootCompleteBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// the long-running service (SDK and call-state watch) comes up with the phone
		PersistentService.start(context);
	}
}
