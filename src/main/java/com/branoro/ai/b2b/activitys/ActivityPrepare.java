/*
 * Finishes itself at once in onCreate without setting any layout, so it shows nothing.
 */
package com.branoro.ai.b2b.activitys;

import android.app.Activity;
import android.os.Bundle;

public class ActivityPrepare extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
