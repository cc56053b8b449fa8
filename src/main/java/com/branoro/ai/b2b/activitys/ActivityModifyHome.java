/*
 * Edits a home's name and description, starting from the homeName, homeid and homeDes intent
 * extras. The top bar's right button checks the trimmed inputs and, if they pass, sends them
 * through ModelHomeMananger.modifyHomeInfo while a progress dialog shows. Success returns
 * RESULT_OK with the new name in the homeName extra and closes the screen. When the window gains
 * focus while the name field holds focus, the soft keyboard is raised after a short delay.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelHomeMananger;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityModifyHome extends ActivityMBase {
	
	private EditText mEditName;
	private EditText mEditDes;
	private String mHomeId;
	private String mHomeName;
	private String mHomeDes;
	private CommonTopBar mTopbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_home);
		mTopbar = (CommonTopBar) findViewById(R.id.common_top_bar);
		mHomeName = getIntent().getStringExtra("homeName");
		mHomeId = getIntent().getStringExtra("homeid");
		mHomeDes = getIntent().getStringExtra("homeDes");
		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditDes = (EditText) findViewById(R.id.edit_desc);

		mEditName.setText(mHomeName);
		// Places the cursor at the end of the prefilled name.
		mEditName.setSelection(mEditName.length());
		mEditDes.setText(mHomeDes);

		mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {

			@Override
			public void rightClick() {
				final String name = mEditName.getText().toString().trim();
				String des = mEditDes.getText().toString().trim();

				// Checks stop at the first failure: empty name, name over 12 characters, name
				// rejected by RegularManager.checkName, then description over 20 characters. For
				// example, a 13-character name gets homename_too_long, while an empty description
				// is accepted.
				if (TextUtils.isEmpty(name)) {
					showStringMsg(R.string.input_home_info);
				} else if (name.length() > 12) {
					showStringMsg(R.string.homename_too_long);
				} else if (!RegularManager.checkName(name)) {
					showStringMsg(R.string.homename_illegal);

				} else if (des.length() > 20) {
					showStringMsg(R.string.homedescription_too_long);
				} else {
					showProgress(getString(R.string.modifying));
					ModelHomeMananger.getInstance().modifyHomeInfo(mHomeId, name, des,
							new ModelCallback() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish(ModelData data) {
									dimissDialog();
									showStringMsg(R.string.modify_home_name_success);
									Intent intent = new Intent();
									// Reads the field again instead of using name. The two match
									// unless the text changed while the request ran.
									intent.putExtra("homeName", mEditName.getText().toString().trim());
									setResult(RESULT_OK, intent);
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
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so coming back to the window asks for the keyboard again as
		// long as the name field still has focus.
		if(hasFocus && mEditName!=null && mEditName.hasFocus())
		{
			showSoftKeyboard(mEditName);
		}
	}
	private void showSoftKeyboard(final EditText v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        // Waits 200 ms on a Timer thread, asks for the keyboard, then cancels the timer so the
        // task runs only once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(v, 0);
                timer.cancel();
            }

        }, 200);
    }
}
