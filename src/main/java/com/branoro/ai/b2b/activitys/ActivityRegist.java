/*
 * Phone-number registration screen that asks the server for a verification code and then hands the
 * number to the next registration step. Two paths send the request. The get-code link validates
 * the number and sends it at once. The register button validates, asks the user to confirm in a
 * dialog, sends the request and opens ActivityRegistNext on success. Both requests start a 60-step
 * countdown on the get-code view. mHandler drives it by reposting a tick message, and mCountDown
 * is shared between the handler and the request callbacks. Error code 3211 gets its own handling
 * on both paths, and onDestroy drops any pending tick.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;

/**
 * 注册页面
 */
public class ActivityRegist extends ActivityMBase implements View.OnClickListener{

    private final static String TAG = "ActivityRegist";

    /**
     * Delay in milliseconds between countdown ticks.
     */
    private static final long COUNT_INTERVAL = 1000;
    /**
     * Starting value of the countdown: the label shows 60 down to 1, and the link is restored on
     * the tick that finds 0.
     */
    private static final int NUMBER_INITIAL = 60;
    private static final int NUMBER_FINISH = 0;


    /**
     * Remaining countdown steps. It is set to NUMBER_INITIAL when a request starts and to
     * NUMBER_FINISH on error, so any tick still queued ends the countdown instead of continuing
     * it.
     */
    private int mCountDown;
    /**
     * Read from the "is_mall_auto_login" extra (false when absent) and forwarded to the email
     * registration screen.
     */
    private boolean isAutoTmall;//是否是自动登录天猫

    private final static int MSG_VIEW_REGIST_VERTIFY_TIMER = 1;
    private EditText mAccountEdit,mPasswordEdit;
    private TextView mGetPswView;

    private String mAccount,mPassword;

    //是否是使用手机方式注册
    private boolean mIsRegisteByPhone = true;

    private boolean registed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist);

        mGetPswView = (TextView) findViewById(R.id.getPsw);
        mGetPswView.setVisibility(View.VISIBLE);
        mGetPswView.setOnClickListener(this);

        findViewById(R.id.tvRule).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);

        mAccountEdit = (EditText) findViewById(R.id.edit_account);
        // Digits-only keyboard, matching the phone-number check done on submit.
        mAccountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mAccountEdit.setHint(R.string.please_input_phone_number);
        mAccountEdit.setFocusableInTouchMode(true);
        mAccountEdit.requestFocus();

        mPasswordEdit = (EditText) findViewById(R.id.edit_psw);

        // Caps the account field at 11 characters, so longer input cannot be typed.
        final InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(11);
        mAccountEdit.setFilters(FilterArray);

        isAutoTmall = getIntent().getBooleanExtra("is_mall_auto_login", false);

        // Hides the password row and its divider, so this screen collects only the phone number.
        View pswGroup = findViewById(R.id.rl_psw);
        pswGroup.setVisibility(View.GONE);

        View divider = findViewById(R.id.divider);
        divider.setVisibility(View.GONE);

        TextView emailRegist = (TextView) findViewById(R.id.register_email);
        emailRegist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emailRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the auto-login flag on, so the email screen receives the same extra this
                // screen got.
                Intent toEmain = new Intent(ActivityRegist.this,ActivityRegistEmail.class);
                toEmain.putExtra("is_mall_auto_login",isAutoTmall);
                startActivity(toEmain);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getPsw:
                hideSoftKeyboard(v);
                mAccount = mAccountEdit.getText().toString().trim();
                // The trimmed number must pass the mobile check before any request is sent; on
                // failure a message is shown and nothing is sent.
                if(!RegularManager.checkMobileNumber(mAccount)) {
                    showStringMsg(R.string.phone_number_error);
                    return;
                }

                // Requests a code for the number with "1" as the second argument, the same value
                // doRegist passes.
                ModelAccountManager.getInstance().getVerifyCodeWithPhoneNumber(mAccount, "1", new ModelCallback() {

                    @Override
                    public void onStart() {
                        // Disables the link so it cannot be pressed again during the countdown,
                        // then sends an immediate first tick.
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
                        // Restores the link and zeroes the count, so a tick already queued
                        // re-enables the link instead of continuing to count.
                        mGetPswView.setEnabled(true);
                        mGetPswView.setText(R.string.send_pwd_code);
                        mCountDown = NUMBER_FINISH;

                        // Code 3211 shows a dedicated message; every other code goes to the shared
                        // error display.
                        if (3211 == errorcode) {
                            showStringMsg(R.string.error_code_3151);
                        } else {
                            ActivityRegist.this.showErrorMsg(errorcode, errorMsg);
                        }
                    }
                });
                break;
            case R.id.btn_regist:

                hideSoftKeyboard(v);
                doRegist(mIsRegisteByPhone);
                break;

            case R.id.tvRule:
                Intent intent = new Intent(this,  ActivityAgreement.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 注册
     * @param isRegisteByPhone - 是否使用手机号码方式注册
     */
    private void doRegist(boolean isRegisteByPhone) {
        // Returns quietly if the views are not yet bound.
        if (mAccountEdit == null || mPasswordEdit == null) {
            return;
        }

        mAccount = mAccountEdit.getText().toString().trim();
        mPassword = mPasswordEdit.getText().toString().trim();

        // An empty field and a malformed number get different messages; the empty check runs
        // first.
        if(mAccount.isEmpty()) {
            showStringMsg(R.string.please_input_phone_numbe);
            return ;
        }

        if(!RegularManager.checkMobileNumber(mAccount)) {
            showStringMsg(R.string.phone_number_error2);
            return ;
        }

        // Shows the number in a confirmation dialog; the code request is sent only when the user
        // confirms.
        UiUtils.showAlertTips(this, getString(R.string.dialog_waring), getString(R.string.register_send_checkcode_tip,mAccount), getString(R.string.ok), null,1, new CommonDialog.DialogCallback() {
            @Override
            public void onDialogCallback(boolean isConfirm, boolean isNottip,int Position) {
                if(isConfirm){
                    ModelAccountManager.getInstance().getVerifyCodeWithPhoneNumber(mAccount, "1", new ModelCallback() {

                        @Override
                        public void onStart() {
                            mGetPswView.setEnabled(false);
                            mCountDown = NUMBER_INITIAL;
                            // Clears any tick chain already started by the get-code link before
                            // starting a new one. Without this, two chains would each decrement
                            // mCountDown and the label would drop by two per second.
                            mHandler.removeMessages(MSG_VIEW_REGIST_VERTIFY_TIMER);
                            mHandler.sendEmptyMessage(MSG_VIEW_REGIST_VERTIFY_TIMER);
                        }

                        @Override
                        public void onFinish(ModelData data) {
                            HelperLog.i(TAG, "send get verify code success!");
                            // After the server accepts the request, the next step is opened with
                            // the number under the "mAccount" extra.
                            Intent toRegistNext = new Intent(ActivityRegist.this,ActivityRegistNext.class);
                            toRegistNext.putExtra("mAccount",mAccount);
                            startActivity(toRegistNext);
                        }

                        @Override
                        public void onError(int errorcode, String errorMsg) {
                            HelperLog.e(TAG, "errorcode = " + errorcode + ", errormsg = " + errorMsg);
                            mGetPswView.setEnabled(true);
                            mGetPswView.setText(R.string.send_pwd_code);
                            mCountDown = NUMBER_FINISH;

                            // Code 3211 offers to log in instead; confirming opens ActivityLogin
                            // with the number prefilled under "mAccount".
                            if (errorcode == 3211) {
                                UiUtils.showAlertTips(ActivityRegist.this, getString(R.string.dialog_waring)
                                        , getString(R.string.phone_registed)
                                        , getString(R.string.yes), getString(R.string.no),1,
                                        new CommonDialog.DialogCallback() {
                                            @Override
                                            public void onDialogCallback(boolean isConfirm, boolean isNottip,int Position) {
                                                if(isConfirm){
                                                    final Intent loginIntent = new Intent(ActivityRegist.this, ActivityLogin.class);
                                                    // With FLAG_ACTIVITY_CLEAR_TOP, an ActivityLogin
                                                    // already in the task is brought forward and the
                                                    // activities above it are closed, rather than a
                                                    // second copy being stacked.
                                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    loginIntent.putExtra("mAccount", mAccount);
                                                    startActivity(loginIntent);
                                                }
                                            }
                                        });
                            } else {
                                ActivityRegist.this.showErrorMsg(errorcode, errorMsg);
                            }

                        }
                    });
                }
            }
        });
    }


    /**
     * Hides the soft keyboard for the window that holds the clicked view before validation
     * messages appear.
     */
    private void hideSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * This Handler is built without a Looper, so it runs on the thread that creates the activity.
     * That is the main thread, so it may update views directly.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_VIEW_REGIST_VERTIFY_TIMER:

                    // At 0 the link is re-enabled and its text restored, and no further tick is
                    // posted, which ends the chain.
                    if(mCountDown == 0) {
                        mGetPswView.setEnabled(true);
                        mGetPswView.setText(R.string.send_pwd_code);
                    }else {
                        String formaterCode = ActivityRegist.this.getResources().getString(R.string.formater_verify_code);
                        // The post-decrement shows the current value and then lowers it. Starting
                        // at 60, the ticks show 60, 59, ... 1; the next tick sees 0 and restores
                        // the link about 60 seconds after the first tick.
                        mGetPswView.setText(String.format(formaterCode,mCountDown--));
                        mHandler.sendEmptyMessageDelayed(MSG_VIEW_REGIST_VERTIFY_TIMER, COUNT_INTERVAL);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued ticks, so no delayed message touches this activity's views after it is
        // destroyed.
        mHandler.removeMessages(MSG_VIEW_REGIST_VERTIFY_TIMER);
    }
}
