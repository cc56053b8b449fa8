/*
 * Edits the user's nickname, prefilled from the "nickName" extra. The top bar's right button
 * checks that the text is non-empty, at most 16 characters and different from
 * MainApplication.getUserName(). It then shows a progress dialog and calls updateUserNickname,
 * finishing on success or showing the error on failure.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 昵称修改界面
 *
 */
public class ActivityModifyNickname extends ActivityMBase{
	private CommonTopBar mTopbar;
	private EditText mEditText;
	private String mNickname;
	
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nickname);
		mNickname = getIntent().getStringExtra("nickName");
		mEditText = (EditText)findViewById(R.id.edit_nickname);
		if (mNickname != null && !mNickname.isEmpty()) {
			mEditText.setText(mNickname);
			
			// Puts the cursor at the end of the text, capped at 20; for example, a 25-character
			// name leaves the cursor at position 20.
			Selection.setSelection(mEditText.getText(), mNickname.length() > 20 ? 20 : mNickname.length());
		}
		mTopbar = (CommonTopBar) findViewById(R.id.common_top_bar);
		mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
			
			/** {@inheritDoc} */
			@Override
			public void rightClick() {
				mNickname = mEditText.getText().toString();
				if (mNickname != null && !mNickname.equals("")) {
					// Length counts Java chars, so a 17-character nickname is rejected while 16
					// passes.
					if (mNickname.length() > 16) {
						showStringMsg(R.string.nickname_too_long);
					} else if (mNickname.equals(MainApplication.getUserName())) {
						showStringMsg(R.string.new_nickname_cannot_equals_with_old_password);
					} else {
						// Progress is shown here, before the request, because this callback's
						// onStart does nothing.
						showProgress(getString(R.string.modifying));
						ModelUserManager.getInstance().updateUserNickname(
								mNickname, new ModelCallback() {

									/**
									 * {@inheritDoc}
									 */
									@Override
									public void onStart() {
									}

									/**
									 * {@inheritDoc}
									 */
									@Override
									public void onFinish(ModelData data) {
										dimissDialog();
										finish();
									}

									/**
									 * {@inheritDoc}
									 */
									@Override
									public void onError(int errorcode,
											String errorMsg) {
										dimissDialog();
										showErrorMsg(errorcode, errorMsg);
									}
								});
						
					}
					
				} else {
					showStringMsg(R.string.input_new_nickname_please);
				}
				
			}
		});
		
	}
	
	/** {@inheritDoc} */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The keyboard is requested only when the edit text already holds focus as the window
		// gains focus.
		if (hasFocus && mEditText != null && mEditText.hasFocus()) {
			showSoftKeyboard(mEditText);
		}
	}

	private void showSoftKeyboard(final EditText v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer is cancelled before the keyboard call, so its thread ends even if
				// showSoftInput throws.
				timer.cancel();

				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v, 0);
			}
		}, 200L);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Dismisses any progress dialog still open from a pending update before the activity is
		// torn down.
		dimissDialog();
		super.onDestroy();
	}
}
