/*
 * Changes the login password from an old and a new value entered in two fields. For a third-party
 * login, the old-password field is filled with a value derived from the stored account and hidden,
 * so the user types only the new password. The top bar's right button validates both values and
 * calls modifyPassword; error code 3007 gets a dedicated message. The forgot-password link opens
 * ActivityForgetPsw.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录密码修改
 * 
 */
public class ActivityModifyPassword extends ActivityMBase implements
		View.OnClickListener {
	private EditText mOldPsw;
	private EditText mNewPsw;
	private CommonTopBar mTopbar;
	private String mStrOldPsw;
	private String mStrNewPsw;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		findViewById(R.id.forget_psw).setOnClickListener(this);
		mOldPsw = (EditText) findViewById(R.id.edit_oldPsw);
		mNewPsw = (EditText) findViewById(R.id.edit_newPsw);
		mTopbar = (CommonTopBar) findViewById(R.id.common_top_bar);
		
		if(MainApplication.isThirdLogin())
		{
			String openId = MainApplication.getAccountName();
			// The account name read just above is replaced by the "login_acount" preference, and
			// only that preference value feeds the derived password.
			openId = PreferenceUtils.getConfig("login_acount");
			// Takes the MD5Encoder.encode32 result of the account plus a fixed suffix and keeps
			// its first 16 characters as the old password.
			String pwd = MD5Encoder.encode32(openId+"CUSTOMER_ID_PLACEHOLDER").substring(0, 16);
			mOldPsw.setText(pwd);
			mOldPsw.setVisibility(View.GONE);
		}
		mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
			
			/** {@inheritDoc} */
			@Override
			public void rightClick() {
				mStrOldPsw = mOldPsw.getText().toString();
				mStrNewPsw = mNewPsw.getText().toString();
				// Checks run in order and only the first failure is shown: old empty, new empty,
				// new over 16, new under 6, new equal to old; for example "abc" is too short and 6
				// to 16 characters pass.
				if (mStrOldPsw != null && !mStrOldPsw.equals("")) {
					if (mStrNewPsw != null && !mStrNewPsw.equals("")) {
						if (mStrNewPsw.length() > 16) {
							showStringMsg(R.string.password_too_long);
						} else if (mStrNewPsw.length() < 6) {
							showStringMsg(R.string.password_too_short);
						} else if (mStrOldPsw.equals(mStrNewPsw)){
							showStringMsg(R.string.new_passworad_cannot_equals_with_old_password);
						} else {
							ModelAccountManager.getInstance().modifyPassword(mStrOldPsw, mStrNewPsw, new ModelCallback() {
								
								@Override
								public void onStart() {
									showProgress(getString(R.string.modifying));
								}
								
								@Override
								public void onFinish(ModelData data) {
									dimissDialog();
									showStringMsg(R.string.modify_success);
									finish();
								}
								
								@Override
								public void onError(int errorcode, String errorMsg) {
									dimissDialog();
									// 旧密码错误时给出专门提示
									if (errorcode == 3007) {
										showStringMsg(R.string.old_password_error);
									} else {
										showErrorMsg(errorcode, errorMsg);
									}
								}
							});
							
						}
						
					} else {
						showStringMsg(R.string.input_new_psw);
					}
				} else {
					showStringMsg(R.string.input_old_psw);
				}
				
			}
		});
	}
	
	/** {@inheritDoc} */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The keyboard is requested only when the old-password field holds focus as the window
		// gains focus.
		if (hasFocus && mOldPsw != null && mOldPsw.hasFocus()) {
			showSoftKeyboard(mOldPsw);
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
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.forget_psw: 
				// Opens the forgot-password screen without finishing this one, so back returns
				// here.
				startActivity(new Intent(this, ActivityForgetPsw.class));
				break;
			default:
				break;
		}
	}
}
