/*
 * Runs the second step of phone registration: it takes the account from the launching intent,
 * collects a verification code and a password, and can request a new code. A Handler counts down
 * on the resend button once per second, disabling it until the count reaches zero; onDestroy
 * removes any pending tick. On the register button it checks the inputs, calls regist on
 * ModelAccountManager, and on success chains straight into login with the same account and
 * password. After the login succeeds it sends a broadcast and opens ActivityMain.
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
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utilitys.ChineseCharWatcher;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.PswEncode;

public class ActivityRegistNext extends ActivityMBase implements View.OnClickListener {

    private static final String TAG = "ActivityRegist";

    /**
     * The countdown starts at 60, drops by one each COUNT_INTERVAL (1000 ms), and the resend
     * button is re-enabled when it reaches NUMBER_FINISH.
     */
    private static final int NUMBER_INITIAL = 60;
    private static final int NUMBER_FINISH = 0;
    private static final long COUNT_INTERVAL = 1000L;
    private static final int MSG_VIEW_REGIST_VERTIFY_TIMER = 1;

    private EditText mVerifyCodeEdit;
    private EditText mPasswordEdit;
    private TextView mGetPswView;

    private String mVerifyCode, mPassword;
    private String mAccount;
    private boolean isAutoTmall;

    private int mCountDown;
    private boolean mIsRegisteByPhone = true;
    private ImageView mImgVerifyClearView;

    /**
     * Each timer message either ends the countdown, when mCountDown is 0, or shows the current
     * value and posts the next tick. The chain keeps itself going until the count hits zero or
     * onDestroy removes the pending message.
     */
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
                        String formaterCode = getResources().getString(
                                R.string.formater_verify_code);
                        // The post-decrement shows the value before lowering it. The label reads
                        // 60, 59, and so on down to 1; the following tick finds 0 and restores the
                        // button, so the wait is about 60 seconds.
                        mGetPswView.setText(String.format(formaterCode,
                                mCountDown--));
                        mHandler.sendEmptyMessageDelayed(
                                MSG_VIEW_REGIST_VERTIFY_TIMER, COUNT_INTERVAL);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_next);

        mGetPswView = (TextView) findViewById(R.id.getPsw);
        mGetPswView.setVisibility(View.VISIBLE);
        mGetPswView.setOnClickListener(this);
        findViewById(R.id.tvRule).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        // The flag is only passed on to login after a successful registration.
        isAutoTmall = getIntent().getBooleanExtra("is_mall_auto_login", false);

        mImgVerifyClearView = (ImageView) findViewById(R.id.VerifyClearImage);
        mImgVerifyClearView.setOnClickListener(this);

        mVerifyCodeEdit = (EditText) findViewById(R.id.edit_code);
        mVerifyCodeEdit.setFocusableInTouchMode(true);
        mVerifyCodeEdit.requestFocus();
        // Links the clear icon to the code field, so it shows only while that field has text and
        // focus.
        addWatchListener(mVerifyCodeEdit, mImgVerifyClearView);

        mPasswordEdit = (EditText) findViewById(R.id.edit_psw);
        mPasswordEdit.addTextChangedListener(new ChineseCharWatcher(mPasswordEdit));

        // The same account is used to request codes, to register and to log in.
        mAccount = getIntent().getStringExtra("mAccount");
        // The resend button starts disabled and the countdown starts as soon as the screen opens.
        mGetPswView.setEnabled(false);
        mCountDown = NUMBER_INITIAL;
        mHandler.sendEmptyMessage(MSG_VIEW_REGIST_VERTIFY_TIMER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getPsw:
                hideSoftKeyboard(v);
                // The countdown restarts in onStart, which is before any result comes back. A
                // failure in onError re-enables the button straight away.
                ModelAccountManager.getInstance().getVerifyCodeWithPhoneNumber(mAccount, "1", new ModelCallback() {

                    @Override
                    public void onStart() {
                        mGetPswView.setEnabled(false);
                        mCountDown = NUMBER_INITIAL;
                        mHandler.sendEmptyMessage(MSG_VIEW_REGIST_VERTIFY_TIMER);
                    }

                    @Override
                    public void onFinish(ModelData data) {
                        HelperLog.i(TAG, "send get verify code success!");
                    }

                    @Override
                    public void onError(int errorcode, String errorMsg) {
                        HelperLog.e(TAG, "errorcode = " + errorcode + ", errormsg = " + errorMsg);
                        mGetPswView.setEnabled(true);
                        mGetPswView.setText(R.string.send_pwd_code);
                        // Setting the count to 0 makes the tick already queued stop the chain
                        // instead of decrementing further.
                        mCountDown = NUMBER_FINISH;
                        // Error 3211 gets its own string here and in doRegist. Every other code
                        // goes to the generic showErrorMsg.
                        if (errorcode == 3211) {
                            showStringMsg(R.string.error_code_3151);
                        } else {
                            showErrorMsg(errorcode, errorMsg);
                        }
                    }
                });
                break;
            case R.id.VerifyClearImage:
                // Emptying the field fires the watcher, which hides the clear icon again.
                mVerifyCodeEdit.setText("");
                break;
            case R.id.btn_regist:
                hideSoftKeyboard(v);
                doRegist(mIsRegisteByPhone);
                break;
            case R.id.tvRule:
                Intent intent = new Intent(this, ActivityAgreement.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Checks run in order and stop at the first failure: empty code, empty password, then a
     * trimmed length outside 6 to 16. For example, "abc12" (5 characters) is rejected as too
     * short, 16 characters pass, and 17 are too long. Only input that passes reaches the network
     * calls.
     */
    private void doRegist(boolean isRegisteByPhone) {
        if (mPasswordEdit != null) {
            mVerifyCode = mVerifyCodeEdit.getText().toString().trim();
            mPassword = mPasswordEdit.getText().toString().trim();

            if (mVerifyCode.isEmpty()) {
                showStringMsg(R.string.input_verify_code);
                return;
            }
            if (mPassword.isEmpty()) {
                showStringMsg(R.string.pls_input_psw_msg);
                return;
            }
            if (mPassword.length() < 6) {
                showStringMsg(R.string.password_too_short);
                return;
            }
            if (mPassword.length() > 16) {
                showStringMsg(R.string.password_too_long);
                return;
            }


            // The login request is started only from regist's onFinish, so it never runs for a
            // failed registration.
            ModelAccountManager.getInstance().regist(mAccount, mPassword, true,
                    mVerifyCode, new ModelCallback() {
                        @Override
                        public void onStart() {
                            showProgress(getString(R.string.regist));
                        }

                        @Override
                        public void onFinish(ModelData data) {
                            dimissDialog();
                            // Login gets the plain password in two forms, the PswEncode output and
                            // the MD5Encoder.encode32 digest.
                            ModelAccountManager.getInstance().login(mAccount,
                                    PswEncode.encodePsw(mPassword),
                                    MD5Encoder.encode32(mPassword), isAutoTmall, new ModelCallback() {
                                        @Override
                                        public void onStart() {
                                            showProgress(getString(R.string.logining));
                                        }

                                        @Override
                                        public void onFinish(ModelData data) {
                                            final String IsShowMessage = PropertyManager.getConfig(
                                                    ActivityRegistNext.this,
                                                    "default_message");
                                            if (!IsShowMessage.equals("true")) {

                                            }
                                            // On success it shows the toast, sets RESULT_OK,
                                            // broadcasts type 5 on the sendcard action, and opens
                                            // ActivityMain.
                                            showStringMsg(R.string.login_success);
                                            dimissDialog();
                                            setResult(RESULT_OK);
                                            HelperLog.d("FragmentDevices", "login!!!!!!!!!!!!!!!  ");

                                            Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                            intent.putExtra("type", 5);
                                            sendBroadcast(intent);
                                            Intent mIntent = new Intent(ActivityRegistNext.this, ActivityMain.class);
                                            // With CLEAR_TOP, if an ActivityMain is already in the
                                            // task, the activities above it, including this one,
                                            // are finished.
                                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(mIntent);
                                        }

                                        @Override
                                        public void onError(int errorcode, String errorMsg) {
                                            showErrorMsg(errorcode, errorMsg);
                                            dimissDialog();
                                        }
                                    });
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            dimissDialog();
                            // Registration errors 3201 and 3211 are mapped to specific strings.
                            // Any other code falls through to showErrorMsg.
                            if (errorcode == 3201) {
                                showStringMsg(R.string.error_code_3124);
                            } else if (errorcode == 3211) {
                                showStringMsg(R.string.error_code_3151);
                            } else {
                                showErrorMsg(errorcode, errorMsg);
                            }
                        }
                    });
        }
    }

    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window of the clicked view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Applies one rule in three places (now, on every text change, and on focus change): the icon
     * is hidden when the field is empty and shown when it has text and focus. On a text change in
     * an unfocused, non-empty field, the visibility is left as it is.
     */
    private void addWatchListener(final EditText editText, final ImageView clearImageView) {
        if (TextUtils.isEmpty(editText.getText())) {
            clearImageView.setVisibility(View.INVISIBLE);
        } else if (editText.hasFocus()) {
            clearImageView.setVisibility(View.VISIBLE);
        }

        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editText.getText())) {
                    clearImageView.setVisibility(View.INVISIBLE);
                } else if (editText.hasFocus()) {
                    clearImageView.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    clearImageView.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.isEmpty(editText.getText())) {
                    clearImageView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the queued tick stops the Handler from updating the views after the activity is
        // gone.
        mHandler.removeMessages(MSG_VIEW_REGIST_VERTIFY_TIMER);
    }


}
