/*
 * Collects a home name and description, validates them when the create button is clicked, and asks
 * the home manager singleton to create the home. The callback shows a progress dialog while the
 * request runs. On success it returns RESULT_OK to the caller and closes; on error it dismisses
 * the dialog and shows the error. When the window gains focus while the name field holds focus,
 * the soft keyboard is raised after a short timer delay.
 */
package com.branoro.ai.b2b.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.HomeInfo;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.RegularManager;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityCreateHome extends ActivityMBase implements View.OnClickListener {

	private EditText mHomeNameEdit;
	private EditText mHomeDesEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_home);
	
		findViewById(R.id.btn_create_home).setOnClickListener(this);
		mHomeNameEdit = (EditText) findViewById(R.id.edit_home_name);
		mHomeDesEdit = (EditText) findViewById(R.id.edit_home_description);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The keyboard is raised only when the window itself gained focus and the name field holds
		// focus, so coming back with the description field focused leaves the keyboard alone.
		if (hasFocus && mHomeNameEdit != null && mHomeNameEdit.hasFocus()) {
			showSoftKeyboard(mHomeNameEdit);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_create_home) {
			String homename = mHomeNameEdit.getText().toString().trim();
			String homeDes = mHomeDesEdit.getText().toString().trim();
			// Checks run in order and only the first failure is shown. Both values are trimmed, so
			// "   " counts as empty. A 13-character name reports homename_too_long even if
			// checkName would also reject it. The description may be empty; only more than 20
			// characters is rejected.
			if (TextUtils.isEmpty(homename)) {
				showStringMsg(R.string.input_homename);
			} else if (homename.length() > 12) {
				showStringMsg(R.string.homename_too_long);
			} else if (homeDes.length() > 20) {
				showStringMsg(R.string.homedescription_too_long);
			} else if (!RegularManager.checkName(homename)) {
				showStringMsg(R.string.homename_illegal);
			} else {
				HomeInfo info = new HomeInfo();
				info.familyName = homename;
				info.description = homeDes;
				// Only familyName and description are set on the HomeInfo sent to the manager.
				ModelHomeMananger.getInstance().createHome(info, new ModelCallback() {

					@Override
					public void onStart() {
						showProgress(getString(R.string.createHoming));
					}

					@Override
					public void onFinish(ModelData data) {
						dimissDialog();
						// RESULT_OK tells the activity that started this screen that a home was
						// created.
						setResult(Activity.RESULT_OK);
						finish();
					}

					@Override
					public void onError(int errorcode, String errorMsg) {
						dimissDialog();
						showErrorMsg(errorcode, errorMsg);
					}
				});
			}

		}
	}
	
	private void showSoftKeyboard(final EditText v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		// The task runs once, after 200 ms, on the Timer's own thread, and then cancels the Timer
		// so that thread does not stay alive.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v, 0);
				timer.cancel();
			}
		}, 200);
	}

}
