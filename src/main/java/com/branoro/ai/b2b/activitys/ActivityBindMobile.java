/*
 * Binds a phone number to the current account in two steps: first it requests an SMS verification
 * code and starts a 60-second resend countdown, then the top bar's right button submits the number
 * and code. Third-party logins call the bindMobile overload that takes an extra derived password;
 * all other logins call the plain one. On success, the isSendTmall flow updates the cached user,
 * broadcasts, and finishes. Otherwise the activity returns the number as its result. Error 3211
 * from either request opens a dialog that either clears the number or moves to
 * ActivityModifyMobilePsw.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utility.SHA256Encoder;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;
import com.branoro.ai.b2b.views.CommonTopBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定手机
 *
 */
public class ActivityBindMobile extends ActivityMBase implements View.OnClickListener {

    private final static String TAG = "ActivityBindMobile";
    
    // UI组件
    private CommonTopBar mTopbar;
    private TextView mGetPswView;
    private ImageView mImgClear; // 删除输入项图片
    private EditText mPhoneNumberEdit;
    private EditText mPasswordEdit;
    // 手机号
    private String mPhone;

    /**
     * Delay in milliseconds between countdown ticks, so each tick lasts one second.
     */
    private final static long COUNT_INTERVAL = 1000;
    private final static int NUMBER_INITIAL = 60;                // 倒计时秒数
    private final static int NUMBER_FINISH  = 0;                 // 倒计时结束
    private final static int MSG_VIEW_REGIST_VERTIFY_TIMER = 1;
    /**
     * Seconds left before a new code may be requested. The handler decrements it, and the
     * code-request error path resets it to NUMBER_FINISH.
     */
    private int mCountDown;
    private boolean isSendTmall;//是否是绑定天猫账号选择绑定手机后从登陆接口来的
    /**
     * Each tick re-posts itself until mCountDown reaches NUMBER_FINISH. Starting from 60, the
     * label shows 60 down to 1 over about 60 seconds; the next tick then re-enables the button and
     * restores its text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VIEW_REGIST_VERTIFY_TIMER:
                    // The error path sets mCountDown to NUMBER_FINISH, so any tick already queued
                    // ends the countdown here instead of continuing it.
                    if (mCountDown == NUMBER_FINISH) {
                        mGetPswView.setEnabled(true);
                        mGetPswView.setText(R.string.send_pwd_code);
                    }else {
                        String formaterCode = getResources().getString(R.string.formater_verify_code);
                        // Post-decrement: the current value is displayed first and lowered
                        // afterwards, so the first label shows 60, not 59.
                        mGetPswView.setText(String.format(formaterCode, mCountDown--));
                        mHandler.sendEmptyMessageDelayed(MSG_VIEW_REGIST_VERTIFY_TIMER, COUNT_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        mTopbar = (CommonTopBar)findViewById(R.id.common_top_bar);
		mGetPswView = (TextView)findViewById(R.id.getPsw);
		mGetPswView.setVisibility(View.VISIBLE);
		mGetPswView.setOnClickListener(ActivityBindMobile.this);
		mImgClear = (ImageView)findViewById(R.id.VerifyClearImage);
		mImgClear.setOnClickListener(this);
        mPhoneNumberEdit = (EditText)findViewById(R.id.edit_account);
        mPhoneNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPasswordEdit = (EditText)findViewById(R.id.edit_psw);
        mGetPswView.setText(R.string.get_verify_code);
        mPhoneNumberEdit.setHint(R.string.input_phone_number);
        mPasswordEdit.setHint(R.string.input_verify_code);
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // True only when the caller passes "is_mall_auto_login"; it selects the success branch
        // that updates the cached user and broadcasts instead of returning a result.
        isSendTmall = getIntent().getBooleanExtra("is_mall_auto_login",false);
        mTopbar.setButtonRightClickListener(new CommonTopBar.ButtonRightClickListener() {
            @Override
            public void rightClick() {
                // Stored in the field rather than a local variable, because the success callbacks
                // read mPhone later to save and return it.
                mPhone  = mPhoneNumberEdit.getText().toString().trim();
                String code = mPasswordEdit.getText().toString().trim();
                // The phone format is checked first and an empty code second; only input that
                // passes both reaches the network.
                if(!RegularManager.checkMobileNumber(mPhone)) {
                    showStringMsg(R.string.phone_number_error);
                }else if (TextUtils.isEmpty(code)) {
                    showStringMsg(R.string.input_verify_code);
                } else {
                	if(MainApplication.isThirdLogin()) {
                		String loginAccount = MainApplication.getAccountName();
                		String openId = PreferenceUtils.getConfig("login_acount");
                		// The password sent for third-party accounts is derived, not typed: the
                		// stored "login_acount" config joined with a fixed suffix is MD5-encoded,
                		// cut to its first 16 characters, and then SHA-256 encoded. loginAccount
                		// is only logged.
                		String pwd=MD5Encoder.encode32(openId + "YOUR_TMALL_SIGN").substring(0, 16);
                		String pwd1 = SHA256Encoder.encode(pwd);
                		HelperLog.i(TAG, "user="+loginAccount);
                		ModelAccountManager.getInstance().bindMobile(mPhone, code, pwd1, new ModelCallback() {
                            @Override
                            public void onStart() {
                                showProgress(getString(R.string.modifying));
                            }

                            @Override
                            public void onFinish(ModelData data) {
                                dimissDialog();
                                showStringMsg(R.string.bind_success);
                                // In the isSendTmall flow, the activity finishes without setting a
                                // result. Otherwise it returns RESULT_OK with the number under
                                // "mobile".
                                if(isSendTmall){
                                	DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
                                	HelperLog.d("kis", "user  " + user);
                            		// If no cached user exists for the id, the update and the
                            		// type-8 broadcast are skipped, but the activity still
                            		// finishes.
                            		if(user != null){
                            			user.mMobile = mPhone;
                            			UserManager.updateUser(user);
                            			Intent send = new Intent("com.branoro.ai.b2b.fragments.tmall");
                            			send.putExtra("type", 8);
                            			sendBroadcast(send);
                            		}
                                	finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("mobile", mPhone);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(int errorcode, String errorMsg) {
                                dimissDialog();
                                // 3211 opens the choice dialog; every other error code goes to the
                                // generic error message.
                                if(errorcode == 3211){
                                    showSelectDialog();
                                }else{
                                    showErrorMsg(errorcode, errorMsg);
                                }
                            }
                        });
                	}else {
                        // Its callbacks repeat the third-party branch above line for line, so any
                        // change to the success or error handling must be made in both places.
                        ModelAccountManager.getInstance().bindMobile(mPhone, code, new ModelCallback() {
                            @Override
                            public void onStart() {
                                showProgress(getString(R.string.modifying));
                            }

                            @Override
                            public void onFinish(ModelData data) {
                                dimissDialog();
                                showStringMsg(R.string.bind_success);
                                if(isSendTmall){
                                	DataUser user = UserManager.getUserInfo(MainApplication.getUserId_2());
                                	HelperLog.d("kis", "user  " + user);
                            		if(user != null){
                            			user.mMobile = mPhone;
                            			UserManager.updateUser(user);
                            			Intent send = new Intent("com.branoro.ai.b2b.fragments.tmall");
                            			send.putExtra("type", 8);
                            			sendBroadcast(send);
                            		}
                                	finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("mobile", mPhone);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(int errorcode, String errorMsg) {
                                dimissDialog();
                                if(errorcode == 3211){
                                    showSelectDialog();
                                }else{
                                    showErrorMsg(errorcode, errorMsg);
                                }
                            }
                        });
                	}
                }
            }
        });
        addWatchListener(mPasswordEdit, mImgClear);
    }

    private void showSelectDialog(){
        // On confirm, the dialog opens ActivityModifyMobilePsw with the typed number and
        // is_mall_auto_login set to true, then closes this screen. On cancel, it only clears the
        // phone field so the user can enter another number.
        UiUtils.showAlertTips(this, getString(R.string.custom_service_device_active), getString(R.string.bind_mobile_fail_tip), getString(R.string.to_code),
                getString(R.string.back_bind_mobile), 1, new CommonDialog.DialogCallback() {

					@Override
					public void onDialogCallback(boolean isConfirm, boolean isNottip,
							int Position) {
						if (!isConfirm) {
							mPhoneNumberEdit.setText("");
						} else{
							Intent intent = new Intent(ActivityBindMobile.this, ActivityModifyMobilePsw.class);
							intent.putExtra("mobile_number", mPhoneNumberEdit.getText().toString());
							intent.putExtra("is_mall_auto_login",true);
							startActivity(intent);
	                        finish();
						}
					}
				});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is shown only when the window regains focus while the phone field holds
        // focus. The null check covers focus changes that arrive before onCreate has assigned the
        // field.
        if (hasFocus && mPhoneNumberEdit != null && mPhoneNumberEdit.hasFocus()) {
            showSoftKeyboard(mPhoneNumberEdit);
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getPsw:
                mPhone = mPhoneNumberEdit.getText().toString().trim();
                if(!RegularManager.checkMobileNumber(mPhone)) {
                    showStringMsg(R.string.phone_number_error);
                } else {
                    // The countdown starts in onStart, before the server answers, so the button is
                    // disabled at once and cannot be tapped repeatedly while the request is
                    // pending.
                    ModelAccountManager.getInstance().getVerifyCodeWithPhoneNumber(mPhone, "1", new ModelCallback() {
                        @Override
                        public void onStart() {
                            mGetPswView.setEnabled(false);
                            mCountDown = NUMBER_INITIAL;
                            mHandler.sendEmptyMessage(MSG_VIEW_REGIST_VERTIFY_TIMER);
                        }

                        @Override
                        public void onFinish(ModelData data) {
                            HelperLog.i(TAG, "send get verify code success!");
                            showStringMsg(R.string.get_verify_success);
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            HelperLog.e(TAG, "errorcode = " + errorcode + ", errormsg = " + errorMsg);
                            // On failure, the button is re-enabled immediately, and the countdown
                            // is zeroed so a pending tick stops instead of overwriting the label.
                            mGetPswView.setEnabled(true);
                            mGetPswView.setText(R.string.send_pwd_code);
                            mCountDown = NUMBER_FINISH;
                            if(errorcode == 3211){
                                showSelectDialog();
                            }else{
                                showErrorMsg(errorcode, errorMsg);
                            }
                        }
                    });
                }
                break;
			case R.id.VerifyClearImage:
				// The clear icon empties only the verification-code field, the one
				// addWatchListener is attached to; the phone field is not affected.
				mPasswordEdit.setText("");
				break;
			default:
				break;
        }
    }

    /**
     * 显示键盘
     *
     * @param v 输入框
     */
    private void showSoftKeyboard(final EditText v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Shows the soft input 200 ms later on a Timer thread. Calling cancel inside run ends the
        // timer after its single task, so its thread does not linger.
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

    /**
     * 添加输入框监听
     *
     * @param editText        输入框
     * @param clearImageView 清空图标
     */
    private void addWatchListener(final EditText editText, final ImageView clearImageView) {
        // The icon is visible only while the field has text and focus; empty text always hides it.
        // Text in an unfocused field leaves its current visibility unchanged.
        if(android.text.TextUtils.isEmpty(editText.getText())) {
            clearImageView.setVisibility(View.INVISIBLE);
        } else if(editText.hasFocus()) {
            clearImageView.setVisibility(View.VISIBLE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(android.text.TextUtils.isEmpty(editText.getText())) {
                    clearImageView.setVisibility(View.INVISIBLE);
                } else if(editText.hasFocus()) {
                    clearImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus hides the icon even when text remains, so only the field being
                // edited shows its clear button.
                if(!hasFocus) {
                    clearImageView.setVisibility(View.INVISIBLE);
                } else if(!android.text.TextUtils.isEmpty(editText.getText())) {
                    clearImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
