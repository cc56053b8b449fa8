/*
 * Email registration screen that reuses the phone registration layout, switching the account field
 * to email input and hiding the get-code link and the switch-to-email link. Submitting validates
 * the email and a password of 6 to 16 characters, then calls regist. On success it logs in
 * straight away, sends a broadcast with type 5, and opens ActivityMain. A progress dialog is shown
 * when each request starts and dismissed when it finishes or fails. Error 3201 offers to go to
 * login, and 3211 shows a fixed message.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.PswEncode;
import com.branoro.ai.b2b.utilitys.UiUtils;
import com.branoro.ai.b2b.views.CommonDialog;

/**
 * 注册页面
 */
public class ActivityRegistEmail extends ActivityMBase implements View.OnClickListener{

    private final static String TAG = "ActivityRegist";

    private static final long COUNT_INTERVAL = 1000;
    private static final int NUMBER_INITIAL = 60;
    private static final int NUMBER_FINISH = 0;


    private int mCountDown;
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

        // Same layout as the phone screen, so the views are reconfigured below instead of defined
        // separately.
        setContentView(R.layout.activity_regist);

        mGetPswView = (TextView) findViewById(R.id.getPsw);
        mGetPswView.setVisibility(View.VISIBLE);
        mGetPswView.setOnClickListener(this);

        findViewById(R.id.tvRule).setOnClickListener(this);

        findViewById(R.id.btn_regist).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_regist)).setText(R.string.regist);//设置更新文案

        mAccountEdit = (EditText) findViewById(R.id.edit_account);
        // Text input with the email-address variation, replacing the phone screen's number-only
        // input.
        mAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        isAutoTmall = getIntent().getBooleanExtra("is_mall_auto_login", false);
        getCommonTopBar().setTitle(R.string.regist_title_email);


        mAccountEdit.setHint(R.string.please_input_email);
        mAccountEdit.setFocusableInTouchMode(true);
        mAccountEdit.requestFocus();

        mPasswordEdit = (EditText) findViewById(R.id.edit_psw);

        // Hides the get-code link and the link that leads to this screen, since neither applies to
        // email registration.
        findViewById(R.id.getPsw).setVisibility(View.GONE);
        findViewById(R.id.register_email).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getPsw:
                hideSoftKeyboard(v);
                mAccount = mAccountEdit.getText().toString().trim();
                if(!RegularManager.checkMobileNumber(mAccount)) {
                    showStringMsg(R.string.phone_number_error);
                    return;
                }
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
        if (mAccountEdit == null || mPasswordEdit == null) {
            return;
        }

        mAccount = mAccountEdit.getText().toString().trim();
        mPassword = mPasswordEdit.getText().toString().trim();

        // Checks run in order (empty, email format, empty password, too short, too long), and the
        // first failure shows its message and stops.
        if(mAccount.isEmpty()) {
            showStringMsg(R.string.please_input_email);
            return ;
        }

        if(!RegularManager.checkMailRegular(mAccount)) {
            showStringMsg(R.string.mail_error);
            return ;
        }

        if(mPassword.isEmpty()) {
            showStringMsg(R.string.pls_input_psw_msg);
            return ;
        }
        // The trimmed password must be 6 to 16 characters inclusive: 5 characters fails here, 17
        // fails below, and 6 or 16 pass.
        if(mPassword.length() < 6) {
            showStringMsg(R.string.password_too_short);
            return;
        }

        if(mPassword.length() > 16) {
            showStringMsg(R.string.password_too_long);
            return;
        }


        // Registers with the trimmed plain password; the login that follows sends it in encoded
        // forms.
        ModelAccountManager.getInstance().regist(mAccount, mPassword, false,null,new ModelCallback() {

            @Override
            public void onStart() {
                showProgress(getString(R.string.regist));
            }

            @Override
            public void onFinish(ModelData data) {
                // Dismisses the registration progress first, because login shows its own progress
                // in onStart.
                dimissDialog();
                // Login gets the password twice, once through PswEncode.encodePsw and once through
                // MD5Encoder.encode32, plus the auto-login flag read from the intent.
                ModelAccountManager.getInstance().login(mAccount, PswEncode.encodePsw(mPassword), MD5Encoder.encode32(mPassword), isAutoTmall, new ModelCallback() {

                    @Override
                    public void onStart() {
                        showProgress(getString(R.string.logining));
                    }

                    @Override
                    public void onFinish(ModelData data) {
                        if(!PropertyManager.getConfig(ActivityRegistEmail.this,"default_message").equals("true")) {
                        }

                        showStringMsg(R.string.login_success);
                        dimissDialog();
                        // Reports RESULT_OK to any activity that started this one for a result.
                        setResult(RESULT_OK);
                        HelperLog.d("FragmentDevices","login!!!!!!!!!!!!!!!  ");
                        // Broadcasts the "com.branoro.ai.b2b.fragments.sendcard" action with type
                        // 5 after login succeeds.
                        final Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                        intent.putExtra("type", 5);
                        sendBroadcast(intent);

                        //切换界面到首页
                        Intent toEmain = new Intent(ActivityRegistEmail.this,ActivityMain.class);
                        // NEW_TASK together with CLEAR_TOP brings an existing ActivityMain forward
                        // and closes the activities above it, including the registration screens.
                        toEmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(toEmain);
                    }

                    @Override
                    public void onError(int errorcode, String errorMsg) {
                        showErrorMsg(errorcode,errorMsg);
                        dimissDialog();
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errorMsg) {
                dimissDialog();

                // Code 3201 shows the email in a dialog that offers to log in; confirming opens
                // ActivityLogin with the email prefilled under "mAccount".
                if (errorcode == 3201) {
                    UiUtils.showAlertTips(ActivityRegistEmail.this, getString(R.string.dialog_waring)
                            , getString(R.string.email_registed, mAccount)
                            , getString(R.string.ok), getString(R.string.no),1,
                            new CommonDialog.DialogCallback() {
                                @Override
                                public void onDialogCallback(boolean isConfirm, boolean isNottip,int Position) {
                                    if(isConfirm){
                                        final Intent loginIntent = new Intent(ActivityRegistEmail.this, ActivityLogin.class);
                                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        loginIntent.putExtra("mAccount", mAccount);
                                        startActivity(loginIntent);
                                    }
                                }
                            });

                }else if(3211 == errorcode) {
                    showStringMsg(R.string.error_code_3151);
                }else {
                        ActivityRegistEmail.this.showErrorMsg(errorcode, errorMsg);
                }
            }
        });
    }


    /**
     * Hides the soft keyboard for the window that holds the clicked view.
     */
    private void hideSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same countdown tick as the phone screen: while mCountDown is above zero it shows the value,
     * decrements it and reposts itself once per second.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_VIEW_REGIST_VERTIFY_TIMER:

                    if(mCountDown == 0) {
                        mGetPswView.setEnabled(true);
                        mGetPswView.setText(R.string.send_pwd_code);
                    }else {
                        String formaterCode = ActivityRegistEmail.this.getResources().getString(R.string.formater_verify_code);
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
        // Removes queued ticks, so no delayed message reaches the views after destroy.
        mHandler.removeMessages(MSG_VIEW_REGIST_VERTIFY_TIMER);
    }
}
