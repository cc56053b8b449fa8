/*
 * Logs in automatically with credentials saved in preferences each time the service is started,
 * and reports progress over EventBus. handleAutoLoginData picks account login or third-party login
 * from the stored login type. The ModelCallback methods then move a static status from NONE to
 * LOGINING and then to LOGIN_SUCCESS or LOGIN_ERROR, posting an AutoLoginEvent at each step.
 * Because the status is static, other code can read it through getLoginStatus without binding. It
 * stays null until the service is first created.
 */
package com.branoro.ai.b2b.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branoro.ai.airconditioner.yb200.utils.TimeUtils;
import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.datas.event.AutoLoginEvent;
import com.branoro.ai.b2b.datas.event.EventAction;
import com.branoro.ai.b2b.models.ModelAccountManager;
import com.branoro.ai.b2b.models.ModelCallback;
import com.branoro.ai.b2b.models.ModelData;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import de.greenrobot.event.EventBus;

public class AutoLoginService extends Service {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;
    /**
     * Static, so it holds the state of the latest attempt across service instances; getLoginStatus
     * reads it.
     */
    private static LoginStatus mLoginStatus;

    public enum LoginStatus {
        NONE, LOGINING, LOGIN_SUCCESS, LOGIN_ERROR
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mLoginStatus = LoginStatus.NONE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handleAutoLoginData();

        // START_NOT_STICKY keeps the system from restarting the service after it is killed, so
        // another login attempt needs another explicit start.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleAutoLoginData() {
        // Reset at the start of every attempt, so a result left from an earlier run is not
        // reported while the new login has not yet called onStart.
        mLoginStatus = LoginStatus.NONE;
        String account=PreferenceUtils.getConfig("login_acount");
        String password=PreferenceUtils.getConfig("login_acount_password");
        String md5Password=PreferenceUtils.getConfig("login_acount_md5_password");

        // Only account and password must be non-empty; the md5 password is passed on even if it is
        // empty.
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {

            String loginTypeStr = PreferenceUtils.getConfig("login_type");
            // With no stored type, login defaults to 1, plain account login. A stored "3" gives
            // loginType 3 and takes the third-party branch.
            int loginType = 1;
            if(!TextUtils.isEmpty(loginTypeStr)){
                loginType = Integer.parseInt(loginTypeStr);
            }
            // Any number other than 1, 2 or 3, such as 5, falls back to account login.
            if(loginType!=1&&loginType!=2&&loginType!=3){
                loginType = 1;
            }

            HelperLog.i(TAG, "auto login mission is begining at account : " + account + " , loginType : " + loginType);

            if(loginType == 1) {
                HelperLog.i(TAG, "ACCOUNT_LOGIN login mission is begining");
                ModelAccountManager.getInstance().login(account, password , md5Password, false, new ModelCallback() {

                    @Override
                    public void onStart() {
                        handleAutoLoginStart();
                    }

                    @Override
                    public void onFinish(ModelData modelData) {
                        handleAutoLoginSuccess();
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        handleAutoLoginError(errorcode, errormsg);
                    }

                });
            }else{

                // Types 2 and 3 both go through loginThird, which also receives the stored
                // third-party nickname and the type itself.
                ModelAccountManager.getInstance().loginThird(account, password , PreferenceUtils.getConfig("third_nickname") , loginType, false, new ModelCallback() {

                    @Override
                    public void onStart() {
                        handleAutoLoginStart();
                    }

                    @Override
                    public void onFinish(ModelData modelData) {
                        handleAutoLoginSuccess();
                    }

                    @Override
                    public void onError(int errorcode, String errormsg) {
                        handleAutoLoginError(errorcode, errormsg);

                        // On this code the stored account and password are blanked, so the next
                        // start finds them empty at the isEmpty check and skips login.
                        if(errorcode == 3182){
                            PreferenceUtils.setConfig("login_acount", "");
                            PreferenceUtils.setConfig("login_acount_password", "");
                        }

                    }

                });
            }

        }else {
            HelperLog.i(TAG, "account or password is empty ,so auto login mission dismiss.");
        }
    }

    private void handleAutoLoginStart(){
        mLoginStatus = LoginStatus.LOGINING;
        HelperLog.i(TAG, "auto login start at: " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
        // 显示登陆状态.
        AutoLoginEvent event = new AutoLoginEvent(EventAction.AUTO_LOGIN_SHOW_PROGRESS);
        // The progress text comes from a string resource, so it uses the device's locale.
        event.progressText = mContext.getString(R.string.logining);
        EventBus.getDefault().post(event);
    }

    private void handleAutoLoginSuccess(){
        mLoginStatus = LoginStatus.LOGIN_SUCCESS;
        EventBus.getDefault().post(new AutoLoginEvent(EventAction.AUTO_LOGIN_SUCCESS));
        HelperLog.i(TAG, "auto login success at: " + TimeUtils.getFormatSecondTime(System.currentTimeMillis()));
    }

    private void handleAutoLoginError(int errorcode , String errorMsg){
        // The error code and message are copied into the event, so listeners can show them without
        // asking the model again.
        mLoginStatus = LoginStatus.LOGIN_ERROR;
        // 登陆出错.
        AutoLoginEvent event = new AutoLoginEvent(EventAction.AUTO_LOGIN_SHOW_ERROR);
        event.errorcode = errorcode;
        event.errorMsg = errorMsg;
        EventBus.getDefault().post(event);
        HelperLog.i(TAG, "auto login show error : " + errorcode + " , " + errorMsg);
    }

    public static LoginStatus getLoginStatus(){
        return mLoginStatus;
    }
}
