/*
 * Resets a phone account's login password using an SMS verification code. The number comes from
 * the "mobile_number" extra and is shown in mAccountView. The get-code button requests a code and
 * starts a 60-second countdown that mHandler drives by re-posting one message per second. The
 * verify button checks the number, the code and the new password, then calls resetPhonePsw. On
 * success with the "is_mall_auto_login" extra set, it stores the new credentials, starts
 * AutoLoginService and opens ActivityLogin; onDestroy drops any pending countdown message.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.services.AutoLoginService;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import com.branoro.ai.b2b.utilitys.PswEncode;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录密码重置界面
 *
 */
public class ActivityModifyMobilePsw extends ActivityMBase implements
		View.OnClickListener {

	private static final String TAG = "ActivityMobileAccountVerify";
	/**
	 * Message id for one countdown tick; mHandler reschedules it and onDestroy removes it by this
	 * id.
	 */
	private static final int MSG_VIEW_REGIST_VERTIFY_TIMER = 1;
	// 设置初始数字，更新不同UI
	private static final int NUMBER_INITIAL = 60;
	// 设置结束数字
	private static final int NUMBER_FINISH = 0;
	private static final long COUNT_INTERVAL = 1000;
	private  String mPhoneNumber;
	private ImageView mImgClear;
	private TextView mAccountView;
	private EditText mEditCode;
	private EditText mEditNewPsw;
	private TextView mGetPswView;
	/**
	 * Seconds left on the get-code button: set to NUMBER_INITIAL when a request starts,
	 * decremented on each tick, and forced to NUMBER_FINISH when the request fails.
	 */
	private int mCountDown;
	/**
	 * Read from the "is_mall_auto_login" extra (default false); when true, a successful reset also
	 * persists the credentials and triggers auto login.
	 */
	private boolean isSendTmall;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_account_verify);
		mGetPswView = (TextView) findViewById(R.id.getPsw);
		mGetPswView.setVisibility(View.VISIBLE);
		mGetPswView.setOnClickListener(this);
		mImgClear = (ImageView)findViewById(R.id.VerifyClearImage);
		mImgClear.setOnClickListener(this);

		mAccountView = (TextView)findViewById(R.id.edit_account);

		mEditCode = (EditText)findViewById(R.id.edit_psw);

		findViewById(R.id.verify_button).setOnClickListener(this);
		mEditNewPsw = (EditText)findViewById(R.id.edit_newPsw);
		
		mPhoneNumber = getIntent().getStringExtra("mobile_number");
		isSendTmall = getIntent().getBooleanExtra("is_mall_auto_login", false);
		// A null or empty extra shows a blank number, so a later get-code tap fails the
		// mobile-number check and shows phone_number_error.
		mAccountView.setText(TextUtils.isEmpty(mPhoneNumber) ? "" : mPhoneNumber);
		// The clear icon is bound only to the verification-code field, not to the new-password
		// field.
		addWatchListener(mEditCode, mImgClear);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every gain of window focus, so the keyboard reappears for the code field each
		// time the window comes back.
		if (hasFocus && mEditCode != null && mEditCode.isFocusable()) {
			showSoftKeyboard(mEditCode);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getPsw: { // 获取验证码
			// The number is re-read from the view, not from the extra, so whatever mAccountView
			// shows is what gets validated and sent.
			mPhoneNumber = mAccountView.getText().toString().trim();
			if (RegularManager.checkMobileNumber(mPhoneNumber))
			{
				ModelAccountManager.getInstance().getVerifyCodeWithPhoneNumber(mPhoneNumber,"2",new ModelCallback() {

					@Override
					public void onStart() {
						// Disabling the button before the first tick stops repeat requests while
						// the countdown runs; sendEmptyMessage makes the first tick show 60 at
						// once.
						mGetPswView.setEnabled(false);
						mCountDown = NUMBER_INITIAL;
						mHandler.sendEmptyMessage(MSG_VIEW_REGIST_VERTIFY_TIMER);
					}

					/** {@inheritDoc} */
					@Override
					public void onFinish(ModelData data) {
						HelperLog.i(TAG, "send get verify code success!");
						showStringMsg(R.string.get_verify_success);

					}

					@Override
					public void onError(int errorcode, String errorMsg) {
						//获取验证码失败时，应重置按钮状态
						mGetPswView.setEnabled(true);
						mGetPswView.setText(R.string.send_pwd_code);
						mCountDown = NUMBER_FINISH;
						showErrorMsg(errorcode, errorMsg);
					}

				});
			}else
			{
				showStringMsg(R.string.phone_number_error);
			}
			break;
		}
		case R.id.VerifyClearImage:
			mEditCode.setText("");
			break;
		case R.id.verify_button: // 重置密码
			hideSoftKeyboard(v);
			mPhoneNumber = mAccountView.getText().toString().trim();
			final String  verifyCode = mEditCode.getText().toString().trim();
			final String newpassword = mEditNewPsw.getText().toString().trim();
			// Checks run in order and only the first failure is shown: empty number, bad format,
			// empty code, then a password shorter than 6 characters after trimming (for example
			// "abc12" fails).
			if (mPhoneNumber.isEmpty()) {
				showStringMsg(R.string.input_phone_number);
			} else if (!RegularManager.checkMobileNumber(mPhoneNumber)) {
				showStringMsg(R.string.phone_number_error);
			} else if (verifyCode.isEmpty()) {
				showStringMsg(R.string.input_verify_code);
			} else if(TextUtils.isEmpty(newpassword) || newpassword.length() < 6) {
                showStringMsg(R.string.password_too_short);
           } else  {
				
				ModelAccountManager.getInstance().resetPhonePsw(mPhoneNumber, verifyCode, newpassword, new ModelCallback() {
					
					@Override
					public void onStart() {
						showProgress(getString(R.string.modifying));
					}
					
					@Override
					public void onFinish(ModelData data) {
						dimissDialog();
						showStringMsg(R.string.modify_success);
						if (isSendTmall) {
							// Stores the account, the PswEncode form of the new password, an empty
							// token_id and login_type "1" before the auto-login service and login
							// screen are started.
							PreferenceUtils.setConfig("login_acount", mPhoneNumber);
							PreferenceUtils.setConfig("login_acount_password", PswEncode.encodePsw(newpassword));
							PreferenceUtils.setConfig("token_id", "");
							PreferenceUtils.setConfig("login_type", "1");
							handleAutoLogin(true);
							Intent intent = new Intent(ActivityModifyMobilePsw.this, ActivityLogin.class);
							intent.putExtra("is_mall_auto_login", true); //自动登录标示
							startActivity(intent);	
							finish();
						}
						// Reached whether or not the auto-login branch ran, so the caller always
						// receives RESULT_OK after a successful reset.
						setResult(RESULT_OK);
						finish();
					}
					
					@Override
					public void onError(int errorcode, String errorMsg) {
						dimissDialog();
						showErrorMsg(errorcode, errorMsg);
					}
				});
				
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts AutoLoginService with the given flag passed as the "is_mall_auto_login" extra.
	 */
	private void handleAutoLogin(boolean isMallAutoLogin)
	{
		Intent regIntent = new Intent(this , AutoLoginService.class);
		regIntent.putExtra("is_mall_auto_login", isMallAutoLogin);
		startService(regIntent);
	}

	/**
	 * Focuses the field now, then shows the keyboard 200 ms later from a Timer thread; the task
	 * cancels its own timer so the thread ends after one run.
	 */
	private void showSoftKeyboard(final EditText v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			/** {@inheritDoc} */
			@Override
			public void run() {

				InputMethodManager inputMethodManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(v, 0);
				timer.cancel();
			}
		}, 200L);
	}

	private void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the clicked view's window token, so the keyboard attached to that window is hidden.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 清除EditText的内容和显示图标的添加监听绑定事件
	 */
	private void addWatchListener(final EditText editText,
			final ImageView clearImageView) {

		// Sets the icon's starting state: invisible when the field is empty, visible only if the
		// field has text and already has focus.
		if (TextUtils.isEmpty(editText.getText())) {
			clearImageView.setVisibility(View.INVISIBLE);
		} else {
			if (editText.hasFocus()) {
				clearImageView.setVisibility(View.VISIBLE);
			}
		}

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text always hides the icon; non-empty text shows it only while the field
				// is focused and otherwise leaves its visibility unchanged.
				if (TextUtils.isEmpty(editText.getText())) {
					clearImageView.setVisibility(View.INVISIBLE);
				} else {
					if (editText.hasFocus()) {
						clearImageView.setVisibility(View.VISIBLE);
					}

				}

			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus hides the icon even when text remains; regaining focus shows it
				// again only if text is present.
				if (!hasFocus) {
					clearImageView.setVisibility(View.INVISIBLE);
				} else {
					if (!TextUtils.isEmpty(editText.getText())) {
						clearImageView.setVisibility(View.VISIBLE);
					}

				}
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_VIEW_REGIST_VERTIFY_TIMER:
				if (mCountDown == NUMBER_FINISH) {
					mGetPswView.setEnabled(true);
					mGetPswView.setText(R.string.send_pwd_code);
				} else {
					String formaterCode = getResources().getString(R.string.formater_verify_code);
					// Post-decrement shows the current value and then lowers it, so the button
					// reads 60, 59 … 1 at one-second steps and the following tick at zero
					// re-enables it.
					mGetPswView.setText(String.format(formaterCode,mCountDown--));

					mHandler.sendEmptyMessageDelayed(
							MSG_VIEW_REGIST_VERTIFY_TIMER, COUNT_INTERVAL);
				}
				break;

			default:
				break;
			}
		}
	};

	

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the handler from updating views after the activity is
		// destroyed.
		mHandler.removeMessages(MSG_VIEW_REGIST_VERTIFY_TIMER);
	}
}
