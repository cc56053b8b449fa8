/*
 * Sign-in screen that checks an account (email or mobile number) and password typed by the user,
 * then passes them to ModelAccountManager. On success it broadcasts the login, posts a USER_LOGIN
 * event on EventBus and closes. onCreate binds the views and listeners first, then
 * handleAccountData prefills the account from an intent extra or from saved preferences. The
 * shared handler lets the download thread close the screen or end the progress dialog. The
 * register and forgot-password screens are started for a result, and a RESULT_OK from the register
 * screen closes this one too.
 */
package com.branoro.ai.b2b.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.activitys.base.ActivityMBase;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.datas.event.UserEvent;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.models.ModelUserManager;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.PswEncode;
import com.branoro.ai.b2b.views.CommonTopBar;
import de.greenrobot.event.EventBus;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityLogin extends ActivityMBase implements View.OnClickListener {

    /**
     * Request code for the register screen; onActivityResult finishes this screen only when that
     * screen comes back with RESULT_OK.
     */
    private final static int INTENT_LOGIN = 100;
    /**
     * Request code for the forgot-password screen; onActivityResult does not act on results
     * carrying it.
     */
    private final static int INTENT_FORGET = 101;
    private final static String TAG = "ActivityLogin";
    /**
     * Message codes read by handler: HANDLER_WILL_FINISH closes the activity, and
     * HANDLER_DISMISS_DIALOG shows the login-failed toast and then hides the progress dialog.
     */
    private final static int HANDLER_WILL_FINISH = 0x01;
    private final static int HANDLER_DISMISS_DIALOG = 0x02;

    private EditText mEditLoginAccount;

    private EditText mEditLoginPwd;
    private CommonTopBar mTopbar;
    private boolean weChatIsInstalled = false;
    private boolean qqIsInstalled = false;
    /**
     * When true, onResume dismisses the progress dialog and then clears this flag, so the
     * dismissal happens on one resume only.
     */
    private boolean jumpToThirdClient = false;
    Context mContext;
    /**
     * Copied from the is_mall_auto_login intent extra. It is forwarded to the register screen and
     * passed to the login call.
     */
    private boolean isAutoTmall;


    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            if (msg.what == HANDLER_WILL_FINISH) {
                finish();
            } else if (msg.what == HANDLER_DISMISS_DIALOG) {
                Toast.makeText(ActivityLogin.this, getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                dimissDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_login);
        // False when the intent carries no such extra.
        this.isAutoTmall = this.getIntent().getBooleanExtra("is_mall_auto_login", false);
        initView();
        // Must run after initView, because it writes into the text fields that initView looks up.
        handleAccountData();


    }

    private void initView() {
        mEditLoginAccount = (EditText) findViewById(R.id.edit_account);
        mEditLoginPwd = (EditText) findViewById(R.id.edit_psw);
        mTopbar = (CommonTopBar) findViewById(R.id.common_top_bar);

        findViewById(R.id.regist).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.forgetpsw).setOnClickListener(this);

        findViewById(R.id.login_xiaomi).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
        findViewById(R.id.login_qq).setOnClickListener(this);

        mTopbar.setButtonLeftClickListener(new CommonTopBar.ButtonLeftClickListener() {
            @Override
            public void leftClick() {
                handleBackPressed();
            }
        });


        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("mAccount")) {
            mEditLoginAccount.setText(getIntent().getExtras().getString("mEditLoginAccount"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending dismiss message is dropped while paused, so the failure toast and the dialog
        // dismissal do not fire later.
        if (handler.hasMessages(HANDLER_DISMISS_DIALOG)) {
            handler.removeMessages(HANDLER_DISMISS_DIALOG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jumpToThirdClient) {
            dimissDialog();
        }
        // Reset even when it was already false, so the flag covers at most one return to this
        // screen.
        jumpToThirdClient = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the register screen's OK result ends login. Every other request code or result
        // leaves this screen open.
        if (requestCode == INTENT_LOGIN && resultCode == RESULT_OK) {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The keyboard of the clicked button's window is hidden before validation and the
                // network call start.
                hideSoftKeyboard(v);
                loginMideaAccount();
                break;

            case R.id.regist:
                Intent intent = new Intent(this, ActivityRegist.class);
                intent.putExtra("is_mall_auto_login", this.isAutoTmall);
                startActivityForResult(intent, INTENT_LOGIN);
                break;
            case R.id.forgetpsw:
                Intent intent2 = new Intent(this, ActivityForgetPsw.class);
                startActivityForResult(intent2, INTENT_FORGET);
                break;
            case R.id.login_wechat:
                loginByWechat();
                break;
            case R.id.login_qq:
                loginByQQ();
                break;
            default:
                break;
        }


    }

    // 微信登录
    private void loginByWechat() {
    }


    // QQ登录
    private void loginByQQ() {
    }

    /**
     * 处理本地账号信息
     */
    private void handleAccountData() {


        String account = PreferenceUtils.getConfig("login_acount");
        String loginTypeStr = PreferenceUtils.getConfig("login_type");

        // A missing stored type counts as 1, and any value other than 2 or 3 is also folded to 1;
        // for example "5" becomes 1.
        int loginTypeTmp = TextUtils.isEmpty(loginTypeStr) ? 1 : Integer.parseInt(loginTypeStr);
        if (!(loginTypeTmp == 2 || loginTypeTmp == 3)) {
            loginTypeTmp = 1;
        }

        final int loginType = loginTypeTmp;

        // An account passed in the intent wins over the saved one: it is shown in the field and
        // focus moves to the password field.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("mAccount")) {
            mEditLoginAccount.setText(getIntent().getExtras().getString("mAccount"));

            // 自动弹出软键盘
            mEditLoginPwd.requestFocus();
            mEditLoginPwd.setFocusableInTouchMode(true);
            // Waits 500 ms on a Timer thread, asks the input method to show the keyboard for the
            // password field, then cancels the timer so the task runs only once.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) mEditLoginPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEditLoginPwd, 0);
                    timer.cancel();
                }

            }, 500);
        } else {
            // Only login type 1 prefills the saved account. Types 2 and 3 leave the field as
            // initView set it.
            if (loginType == 1)
                mEditLoginAccount.setText(account);
        }

    }

    /**
     * Validates the trimmed inputs and starts the account login; the callback methods drive the
     * progress dialog, the result code and closing the screen.
     */
    private void loginMideaAccount() {
        String account = mEditLoginAccount.getText().toString().trim();
        String password = mEditLoginPwd.getText().toString().trim();

        // Checks run in order and stop at the first failure: empty account, empty password,
        // account that is neither an email nor a mobile number, then a password length outside 6
        // to 16. For example, "abc12" (5 characters) gets password_too_short.
        if (account.isEmpty()) {
            showStringMsg(R.string.please_input_phone_number_email);
            return;
        }

        if (password.isEmpty()) {
            showStringMsg(R.string.pls_input_psw_msg);
            return;
        }

        if (!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account)) {
            showStringMsg(R.string.mail_or_phone_number_error);
            return;
        }

        if (password.length() < 6) {
            showStringMsg(R.string.password_too_short);
            return;
        }

        if (password.length() > 16) {
            showStringMsg(R.string.password_too_long);
            return;
        }

        // The password is sent in two forms, PswEncode.encodePsw and MD5Encoder.encode32 of the
        // same trimmed text, together with the auto-login flag.
        ModelAccountManager
                .getInstance()
                .login(account, PswEncode.encodePsw(password), MD5Encoder.encode32(password),
                        isAutoTmall, new ModelCallback() {
                            @Override
                            public void onStart() {
                                showProgress(getString(R.string.logining));
                            }

                            @Override
                            public void onFinish(ModelData data) {
                                if (!PropertyManager.getConfig(ActivityLogin.this, "default_message").equals("true")) {
                                }


                                showStringMsg(R.string.login_success);
                                dimissDialog();

                                // RESULT_OK before finish tells the caller the login succeeded.
                                // The back paths set RESULT_CANCELED instead.
                                setResult(RESULT_OK);

                                HelperLog.d("FragmentDevices", "login!!!!!!!!!!!!!!!  ");
                                // Broadcast with type 5 so receivers registered for this action
                                // can react to the login. The USER_LOGIN event then reaches
                                // EventBus subscribers.
                                Intent devicesList = new Intent("com.branoro.ai.b2b.fragments.sendcard");
                                devicesList.putExtra("type", 5);
                                sendBroadcast(devicesList);
                                EventBus.getDefault().post(new UserEvent(EventAction.USER_LOGIN));
                                finish();
                            }

                            @Override
                            public void onError(int errorcode, String errorMsg) {
                                // On failure the dialog is closed and the screen stays open, so
                                // the user can retry.
                                dimissDialog();

                                LogUtils.d("login168", "errorcode  " + errorcode + " errorMsg " + errorMsg);
                                showErrorMsg(errorcode, errorMsg);
                            }

                        });
    }

    /**
     * Downloads mUrl into file in 1024-byte chunks, with 10-second connect and read timeouts.
     * isFinish records whether the byte count matched Content-Length, and exception records
     * whether anything threw. When mustSendFinishMessage is set, a complete download posts an
     * avatar upload through ModelUserManager.updateUserHead, and a HANDLER_WILL_FINISH message
     * follows.
     */
    public class FaceDownloadThread extends Thread {
        private static final int CACHE = 1024;
        private static final int TIMER = 10000;
        boolean isFinish = false;
        boolean exception = false;
        boolean mustSendFinishMessage = false;
        File file = null;
        String mUrl;

        public FaceDownloadThread(String url, File f) {
            mUrl = url;
            file = f;
        }

        public void run() {
            OutputStream output = null;
            try {
                URL url = new URL(mUrl);

                HelperLog.d("download", "mUrl " + mUrl);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(TIMER);
                urlConn.setReadTimeout(TIMER);

                InputStream input = urlConn.getInputStream();
                // getContentLength returns -1 when the server sends no length; downloadLength then
                // never equals it, so isFinish stays false.
                int fileSize = urlConn.getContentLength();
                // 创建文件
                file.createNewFile();
                output = new FileOutputStream(file);
                // 读取文件
                byte[] buffer = new byte[CACHE];
                int inputSize = 0;
                int downloadLength = 0;
                while ((inputSize = input.read(buffer)) != -1) {
                    output.write(buffer, 0, inputSize);
                    downloadLength += inputSize;
                    float factor = (float) downloadLength / (float) fileSize;
                }
                output.flush();
                // A short body leaves isFinish false; for example, 900 of 1000 bytes.
                if (downloadLength == fileSize) {
                    isFinish = true;
                }
            } catch (Exception e) {
                exception = true;
            } finally {
                // Closed in finally so the file handle is released on both the success and the
                // exception paths.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mustSendFinishMessage) {
                if (isFinish) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ModelUserManager.getInstance().updateUserHead(file.getAbsolutePath(), new ModelCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onFinish(ModelData data) {
                                    finish();
                                }

                                @Override
                                public void onError(int errorcode, String errorMsg) {
                                    finish();
                                }
                            });
                        }
                    });
                }
                // Sent whether or not the download finished, so once mustSendFinishMessage is set
                // the activity ends either way.
                handler.sendEmptyMessage(HANDLER_WILL_FINISH);
            }
        }
    }


    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Shared by the top bar's left button and the system back key, so both report RESULT_CANCELED
     * to the caller.
     */
    private void handleBackPressed() {
        this.setResult(RESULT_CANCELED);
        finish();
    }

}
