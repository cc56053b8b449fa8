/*
 * Drives account sign-in, registration, password and mobile changes, and profile lookup by
 * wrapping the MSmartSDK user manager and one HTTP request, reporting each outcome through a
 * ModelCallback. Public entry points either call the SDK directly or build a ModelParams with a
 * type code and pass it to call(), after which doInBackground or callOnUiThread switches on that
 * code. A successful login writes the account, push token, session id and user id into
 * MainApplication, PreferenceUtils, PropertyManager and DataHttpIn. It then loads local homes and
 * devices, may fetch the profile, starts a plugin version check and sends broadcasts. The public
 * isSendTmall flag is set by the login entry points and consumed once by sendTmallLogin.
 */
package com.branoro.ai.b2b.models;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.ai.b2b.data.DataHttp;
import com.branoro.ai.b2b.datas.AccountInfo;
import com.branoro.ai.b2b.datas.AccountThirdInfo;
import com.branoro.ai.b2b.datas.DataHttpIn;
import com.branoro.ai.b2b.datas.DataHttpUserBindMobile;
import com.branoro.ai.b2b.datas.DataUser;
import com.branoro.ai.b2b.datas.UserManager;
import com.branoro.ai.b2b.datas.manager.AppDataSize;
import com.branoro.ai.b2b.datas.manager.PushManager;
import com.branoro.ai.b2b.fragments.card.bean.RemoteVersionBean;
import com.branoro.ai.b2b.fragments.card.bean.UpdateResultBean;
import com.branoro.ai.b2b.fragments.card.dao.CardManagerDao;
import com.branoro.ai.b2b.push.ChannelPush;
import com.branoro.ai.b2b.push.PushTokenCallBack;
import com.branoro.ai.b2b.utility.AES128Coder;
import com.branoro.ai.b2b.utility.HelperLog;
import com.branoro.ai.b2b.utility.MD5Encoder;
import com.branoro.ai.b2b.utility.MideaApplication;
import com.branoro.ai.b2b.utility.RegularManager;
import com.branoro.ai.b2b.utilitys.MainApplication;
import com.branoro.ai.b2b.utilitys.NetUtil;
import com.branoro.ai.b2b.utilitys.PreferenceUtils;
import com.branoro.ai.b2b.utilitys.PropertyManager;
import com.branoro.ai.b2b.utilitys.PswEncode;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.HashMap;
import java.util.Map;

public class ModelAccountManager extends ModelBaseManager {

    private static final String TAG = "ModelAccountManager";

    /**
     * Single shared instance, created by the first getInstance call and returned on every later
     * one.
     */
    private static ModelAccountManager sInstance = null;

    public static ModelAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new ModelAccountManager();
        }
        return sInstance;
    }

    /**
     * SDK user manager taken once in the constructor; every SDK call in this class except the two
     * bindMobile overloads goes through this field.
     */
    private MSmartUserManager mSmartUserManager;
    public static final String EMAIL_BIND_TIP_CLICK = "email_bind_tip_click";

    private ModelAccountManager() {
        mSmartUserManager = MSmartSDK.getInstance().getUserManager();
    }

    /**
     * Type codes carried in ModelParams; 1 to 3 select the login branches of callOnUiThread. They
     * must stay distinct from ID_GET_USER_INFO_REMOTE (4) and ACCOUNT_BIND_MOBLIE (6) because all
     * of them share the switches on params.type. The chosen code is also saved as the "login_type"
     * preference.
     */
    public static final int ACCOUNT_LOGIN = 1;
    public static final int QQ_LOGIN = 2;
    public static final int WEIXIN_LOGIN = 3;
    /**
     * String codes for the two verify-code purposes; getVerifyCodeWithPhoneNumber forwards
     * whatever type string it receives to the SDK without checking it against these.
     */
    public static final String VERIFY_FOR_REGIST = "1";
    public static final String VERIFY_FOR_FORGET_PSW = "2";
    private static final int ACCOUNT_BIND_MOBLIE = 6;
    /**
     * Values written under "account_type" by saveLoginInfo, picked by whether the saved account
     * matches the mail pattern.
     */
    public static final String EMAIL_ACCOUNT = "email";
    public static final String MOBILE_ACCOUNT = "mobile";
    //两个与第一次登陆相关的变量
    public static final String FIRST_TIME_LOGIN="first";
    public static final String NO_FIRST_TIME_LOGIN="nofirst";
    /**
     * Set from the argument of login and loginThird and reset by sendTmallLogin after it
     * broadcasts, so at most one such broadcast follows each of those calls that passed true.
     */
    public boolean isSendTmall = false;


    /**
     * Broadcasts with extra type 8 only while the flag is set, then clears it. It is reached from
     * every login success and again from the profile lookup. For example, login(..., true, ...)
     * succeeds and broadcasts here, and the profile fetch started by syncLoginData later arrives
     * with the flag false and sends nothing.
     */
    private void sendTmallLogin(){
        if(isSendTmall){
            Intent intent = new Intent("com.branoro.ai.b2b.fragments.tmall");
            intent.putExtra("type", 8);
            mContext.sendBroadcast(intent);
            isSendTmall = false;
        }
    }

    /**
     * Handles only ACCOUNT_BIND_MOBLIE, through an HTTP request instead of the SDK: the mobile
     * number comes from params.data and the verify code from params.data1, both cast to String,
     * and the password from MainApplication. Every other type does nothing here.
     */
    @Override
    protected void doInBackground(final ModelParams params) {
        switch (params.type) {
            case ACCOUNT_BIND_MOBLIE: {

             final   DataHttpUserBindMobile httpUserBindMobile =  new DataHttpUserBindMobile();
                String moblie = (String) params.data;
                String code = (String) params.data1;
                String psw = MainApplication.getAcountPsw();

                httpUserBindMobile.mMobileNumber = moblie;
                httpUserBindMobile.mVerifyCode = code;
                httpUserBindMobile.mPassword = psw;

                httpUserBindMobile.request(MainApplication.getApplicationInstance(), new DataHttp.HttpResopnseListener() {
                    @Override
                    public void onSuccess() {
                        // A completed request is not enough; the server code in mErrorCode must be
                        // 0, and any other code goes to onError with the server's code and
                        // message.
                        if(httpUserBindMobile.mErrorCode == 0){
                            String userid = MainApplication.getUserId_2();
                            HelperLog.i(TAG,"bindmobilde userid = "+userid);
                            // Only the mobile field of the locally cached user is changed and
                            // written back, and that record is returned as ModelData with result
                            // 0.
                            final DataUser userInfo = UserManager.getUserInfo(userid);
                            userInfo.mMobile = moblie;
                            UserManager.updateUser(userInfo);
                            HelperLog.i(TAG,"bindmobile success. userinfo = "+userInfo);
                            if(params.mCallback != null){
                                params.mCallback.onFinish(new ModelData(userInfo,0));
                            }
                        }else{
                            if(params.mCallback != null){
                                params.mCallback.onError(httpUserBindMobile.mErrorCode,httpUserBindMobile.mErrorMsg);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if(params.mCallback != null){
                            params.mCallback.onError(httpUserBindMobile.mErrorCode,httpUserBindMobile.mErrorMsg);
                        }
                    }
                });
            }
            default:
                break;
        }
    }

    /**
     * Type code for the remote profile lookup handled in callOnUiThread; getUserInfo is the method
     * that queues it.
     */
    private static final int ID_GET_USER_INFO_REMOTE = 4;
    

    /**
     * Reads the installed versionCode from the package manager; returns 0 when the lookup throws
     * NameNotFoundException.
     */
    private int getSoftWareVersionCode() {
        int version = 0;
        
        PackageManager manager = MainApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(MainApplication.getInstance()
                    .getPackageName(), 0);
            version = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        HelperLog.i(TAG, "version is " + version);
        
        return version;
    }
    
    /**
     * Reads the installed versionName, or null if the lookup fails. It is sent as appVNum with
     * each login and also serves as the presence check in softwareCheck.
     */
    private String getSoftWareVersion() {
        String version = null;
        
        PackageManager manager = MainApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(MainApplication.getInstance()
                    .getPackageName(), 0);
            version = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        HelperLog.i(TAG, "version name is " + version);
        
        return version;
    }
    
    /**
     * Compares the minimum "versionCode" in a login reply with the installed versionCode and
     * broadcasts a forced update when the installed one is lower. Example: reply "25" with
     * installed 23 sends the broadcast; reply "23" with installed 23 sends nothing, because equal
     * codes pass.
     */
    private void softwareCheck (Map<String, Object> map){
        
        // The cast throws ClassCastException if the SDK stores a non-String under this key; a
        // missing key gives null and returns at the next check.
        String miniVersionCode = (String) map.get("versionCode");
        
        String softVersionCode = getSoftWareVersion();
        
        // The second test looks at the version name, not the code compared below; it only stops
        // the check when the package lookup failed.
        if(TextUtils.isEmpty(miniVersionCode) || TextUtils.isEmpty(softVersionCode)){
            return ;
        }
        
        // Integer.valueOf throws NumberFormatException for a non-numeric string, and since
        // softwareCheck runs first in each onComplete, none of the later login steps would run.
        int miniVersion = Integer.valueOf(miniVersionCode).intValue();
        int softVersion = getSoftWareVersionCode();
        
        HelperLog.i(TAG, "miniVersion " + miniVersion +
                "   softVersion " + softVersion);
        
        if(miniVersion > softVersion){
            
            Intent intent = new Intent("com.branoro.ai.b2b.fragments.forceUpdateplugin");
            MainApplication.getInstance().sendBroadcast(intent);
        } 
    }
    /**
     * Switches MainApplication's UDP scan setting to 1 and broadcasts extra type 29 on the
     * sendcard action; each login success calls it as its last step.
     */
    private void loginBroadcast(){
        MainApplication.getInstance().setUdpScan(1);
        HelperLog.i("FragmentDevices", "loginBroadcast");
        Intent intent = new Intent("com.branoro.ai.b2b.fragments.sendcard");
        intent.putExtra("type", 29);
        MainApplication.getInstance().sendBroadcast(intent);
    }
    /**
     * Handles the three login types and the remote profile lookup. The phone model, OS release and
     * app version map is built for every type, but only the login calls pass it to the SDK.
     */
    @Override
    protected void callOnUiThread(final ModelParams params) {
        String phoneModel = Build.MODEL; // 手机型号
        String phoneSysVNum = Build.VERSION.RELEASE; // 手机系统版本号
        String appVNum = getSoftWareVersion(); // 手机App版本名称
        
        HelperLog.i(TAG, "phineModel " + phoneModel +
                "   phoneSysVNum " + phoneSysVNum +
                "     appVNum " + appVNum);


        Map<String , String > mAppInfoMap = new HashMap<String, String>();

        mAppInfoMap.put("phoneModel", phoneModel);
        mAppInfoMap.put("phoneSysVNum", phoneSysVNum);
        mAppInfoMap.put("appVNum", appVNum);

        switch (params.type) {
            case ACCOUNT_LOGIN: {
                final AccountInfo accountInfo = (AccountInfo) params.data;
                // Marks the app as logged out while the request runs; onComplete sets it to true
                // and onError sets it to false again.
                MainApplication.setLogin(false);
                HelperLog.i(TAG, "login execute.-----");
                mSmartUserManager.loginWithAccountAndAppInfo(accountInfo.mAccount, 
                        accountInfo.mPassword, accountInfo.mPushToken, mAppInfoMap, new MSmartMapListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.e(TAG, "login failed!!! errorCode = " + errorCode + ",errorMsg = " + errorMsg);
                        MainApplication.setLogin(false);
                        if (null != params.mCallback) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {

                        // The version check comes first; a force-update broadcast may go out, but
                        // the login still completes.
                        softwareCheck(map);
                        
                        HelperLog.i(TAG, "login success.");
                        MainApplication.setLogin(true);
                        // Account login clears the third-party state, while the QQ and WEIXIN
                        // branches set it to true instead.
                        MainApplication.clearThirdLogin();
                        MainApplication.setAccountName(accountInfo.mAccount);
                        MainApplication.setAccountPwd(accountInfo.mPassword);

                        // Credentials and push token go to PreferenceUtils here, and saveLoginInfo
                        // writes the account and password again through PropertyManager.
                        PreferenceUtils.setConfig("login_acount",accountInfo.mAccount);
                        PreferenceUtils.setConfig("login_acount_password",accountInfo.mPassword);
                        PreferenceUtils.setConfig("token_id", accountInfo.mPushToken);

                        PreferenceUtils.setConfig("login_type", String.valueOf(params.type));
                        PreferenceUtils.setConfig("login_acount_md5_password", accountInfo.mMd5Password);
                        
                        // The SDK's session id is decoded by AES128Coder with a fixed key string
                        // and stored in the static DataHttpIn.sSessionId field, shared by all
                        // DataHttpIn users.
                        DataHttpIn.sSessionId     = AES128Coder.decode(mSmartUserManager.getSessionId(), "AES_KEY_PLACEHOLDER");
                        HelperLog.i(TAG, "get sSessionId");
                        String userid = mSmartUserManager.getUserId();
                        HelperLog.i(TAG, "get USERID = " + userid);
                        MainApplication.setUserId(userid);
                        // The user id is parsed to int for both application classes;
                        // Integer.parseInt throws NumberFormatException if the SDK returns a null
                        // or non-numeric id.
                        MainApplication.setAccountId(Integer.parseInt(userid));
                        MideaApplication.setAcountID(Integer.parseInt(userid));

                        saveLoginInfo(MainApplication.getApplicationInstance(),accountInfo.mAccount, accountInfo.mPassword, "true");

                        // 获取消息和通知个数
                        AppDataSize.getInstanse().setMessageSize(PushManager.getUnReadInfosSize());
                        
                        sendTmallLogin();
                        
                        // The caller is told of success, with null data, before the local lists,
                        // profile and version checks start, so those run after the caller's
                        // onFinish returns.
                        if (null != params.mCallback) {
                            params.mCallback.onFinish(null);
                        }
                        syncLoginData();
                        //启动广播
                        loginBroadcast();
                    }
                });
                break;
            }
            case QQ_LOGIN: {
                // The QQ and WEIXIN branches perform the same success steps and differ only in the
                // SDK login method and the stored type code.
                final AccountThirdInfo info = (AccountThirdInfo) params.data;
                mSmartUserManager.loginQQWithAppInfo(info.mAccessToken, info.mOpenId, info.mPushToken, 
                        info.mNickName, mAppInfoMap, new MSmartMapListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.e(TAG, "login failed!!! errorCode = " + errorCode + ",errorMsg = " + errorMsg);
                        MainApplication.setLogin(false);
                        if (null != params.mCallback) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        
                        softwareCheck(map);
                        
                        // This branch sets the third-party flag but never calls
                        // MainApplication.setLogin.
                        MainApplication.setThirdLogin(true);
                        // The display account comes from "loginAccount" in the SDK reply; toString
                        // throws NullPointerException if that key is missing.
                        MainApplication.setAccountName(map.get("loginAccount").toString());
                        MainApplication.setAccountPwd(info.mAccessToken);

                        // The openId is stored as the account and the access token as the
                        // password, under the same keys account login uses. saveLoginInfo
                        // therefore sees the openId and marks the account_type as mobile unless it
                        // matches the mail pattern.
                        PreferenceUtils.setConfig("login_acount",info.mOpenId);
                        PreferenceUtils.setConfig("login_acount_password",info.mAccessToken);
                        PreferenceUtils.setConfig("token_id", info.mPushToken);

                        DataHttpIn.sSessionId     = AES128Coder.decode(mSmartUserManager.getSessionId(), "AES_KEY_PLACEHOLDER");
                        HelperLog.i(TAG, "get sSessionId");
                        String userid = mSmartUserManager.getUserId();
                        HelperLog.i(TAG, "get USERID = " + userid);
                        MainApplication.setUserId(userid);
                        MainApplication.setAccountId(Integer.parseInt(userid));
                        MideaApplication.setAcountID(Integer.parseInt(userid));

                        saveLoginInfo(MainApplication.getApplicationInstance(),info.mOpenId, info.mAccessToken, "true");

                        // Stores "2" here, or "3" in the WEIXIN branch, along with the nickname
                        // given by the caller.
                        PreferenceUtils.setConfig("login_type", String.valueOf(params.type));
                        PreferenceUtils.setConfig("third_nickname",info.mNickName);

                        // 获取消息和通知个数
                        AppDataSize.getInstanse().setMessageSize(PushManager.getUnReadInfosSize());
                        
                        sendTmallLogin();
                        
                        if (null != params.mCallback) {
                            params.mCallback.onFinish(null);
                        }
                        syncLoginData();
                        //启动广播
                        loginBroadcast();
                    }
                });
                break;
            }
            case WEIXIN_LOGIN: {
                final AccountThirdInfo info = (AccountThirdInfo) params.data;
                // Same steps as QQ_LOGIN, but through loginWeChatWithAppInfo.
                mSmartUserManager.loginWeChatWithAppInfo(info.mAccessToken, info.mOpenId, info.mPushToken, info.mNickName, mAppInfoMap, new MSmartMapListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        HelperLog.e(TAG, "login failed!!! errorCode = " + errorCode + ",errorMsg = " + errorMsg);
                        MainApplication.setLogin(false);
                        if (null != params.mCallback) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        
                        softwareCheck(map);
                        
                        HelperLog.i(TAG, "qq  login success.");
                        MainApplication.setThirdLogin(true);
                        MainApplication.setAccountName(map.get("loginAccount").toString());
                        MainApplication.setAccountPwd(info.mAccessToken);

                        PreferenceUtils.setConfig("login_acount",info.mOpenId);
                        PreferenceUtils.setConfig("login_acount_password",info.mAccessToken);
                        PreferenceUtils.setConfig("token_id", info.mPushToken);

                        DataHttpIn.sSessionId     = AES128Coder.decode(mSmartUserManager.getSessionId(), "AES_KEY_PLACEHOLDER");
                        HelperLog.i(TAG, "get sSessionId");
                        String userid = mSmartUserManager.getUserId();
                        HelperLog.i(TAG, "get USERID = " + userid);
                        MainApplication.setUserId(userid);
                        MainApplication.setAccountId(Integer.parseInt(userid));
                        MideaApplication.setAcountID(Integer.parseInt(userid));

                        saveLoginInfo(MainApplication.getApplicationInstance(),info.mOpenId, info.mAccessToken, "true");

                        PreferenceUtils.setConfig("login_type", String.valueOf(params.type));
                        PreferenceUtils.setConfig("third_nickname",info.mNickName);

                        // 获取消息和通知个数
                        AppDataSize.getInstanse().setMessageSize(PushManager.getUnReadInfosSize());
                        
                        sendTmallLogin();
                        
                        if (null != params.mCallback) {
                            params.mCallback.onFinish(null);
                        }
                        syncLoginData();
                        //启动广播
                        loginBroadcast();
                    }
                });
                break;
            }
            case ID_GET_USER_INFO_REMOTE: {
                // Searches by the account name saved in MainApplication at login; after a
                // third-party login this is the "loginAccount" value from the reply.
                mSmartUserManager.searchUserByAccount(MainApplication.getAccountName(), new MSmartMapListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (null != params.mCallback) {
                            params.mCallback.onError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onComplete(Map<String, Object> map) {
                        
                        // Every field is read with toString, so a missing key throws
                        // NullPointerException before the local store or the callback is reached.
                        MainApplication.setUserSignature(map.get("userSignature").toString());
                        
                        DataUser user = new DataUser();
                        // The record is keyed by the SDK's current user id, not by anything in the
                        // reply.
                        user.mUserId = getUserId();
                        user.mEmail = map.get("userEmail").toString();
                        user.mMobile = map.get("userMobile").toString();
                        user.mHeadImageUrl = map.get("userPicUrl").toString();
                        user.mPersonalSignature = map.get("userSignature").toString();
                        user.mNickName = map.get("userNickName").toString();

                        MainApplication.setUserHeadImageUrl(user.mHeadImageUrl);

                       // Inserts when no cached user exists for this id and updates the existing
                       // one otherwise.
                       DataUser userInfo = UserManager.getUserInfo(getUserId());
                       if  (userInfo == null){
                           UserManager.insertUser(user);
                       }else{
                           UserManager.updateUser(user);
                       }

                        // 获取用户信息
                        AppDataSize.getInstanse().setGetUserInfo(true);

                        // Built with the no-argument constructor, so its result keeps whatever
                        // default ModelData gives it.
                        ModelData data = new ModelData();
                        data.data = user;
                        
                        // After a login this flag is normally already cleared, so usually nothing
                        // is sent from here.
                        sendTmallLogin();
                        
                        if (null != params.mCallback) {
                            params.mCallback.onFinish(data);
                        }
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    /**
     * Runs after each login success. It loads homes, devices and shared devices from local storage
     * with no callbacks, and fetches the remote profile only when no cached user exists for the
     * current id. It then starts the plugin version check. Example: on the first login on a device
     * there is no cached user, so getUserInfo(null) is queued.
     */
    private void syncLoginData(){
        ModelHomeMananger.getInstance().getHomesListLocal(null);

        ModelDeviceManager.getInstance().getDeviceListLocal(null);
        
        ModelDeviceManager.getInstance().getShareDeviceListLocal(null);

        DataUser user = UserManager.getUserInfo(getUserId());
        if (user == null) {
            getUserInfo(null);
        }
        updateVersionData();
    }
    /**
     * Two asynchronous stages: fetch the remote version list, and when the result is 0 pass
     * remoteVersionList to a new ModelUpdateManager. When that finishes, the updateplugin
     * broadcast goes out only if CardManagerDao.mustShowTipInMainActivity returns true. Errors in
     * either stage are ignored and send nothing.
     */
    public void updateVersionData(){
        HelperLog.i("test_check_update","ModelAccountManager.updateVersionData ..................");
        ModelVersionManager.getInstance().getUpdateVersions(new ModelCallback() {
            @Override
            public void onStart() {
                HelperLog.i("test_check_update","getUpdateVersions onStart!");
            }

            @Override
            public void onFinish(ModelData data) {
                HelperLog.i("test_check_update","getUpdateVersions onFinish!");
                if (data.result ==0){

                    // On result 0 the data is assumed to hold a RemoteVersionBean.
                    RemoteVersionBean versionData = (RemoteVersionBean) data.data;
                    HashMap<String,UpdateResultBean> remotes = versionData.remoteVersionList;
                    new ModelUpdateManager(mContext).getUpdateList(remotes, new ModelCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish(ModelData data) {
                            HelperLog.i("test_check_update","getUpdateList onFinish!");
                            if(CardManagerDao.mustShowTipInMainActivity(mContext)) {
                                HelperLog.i("test_check_update","getUpdateList onFinish 2!");
                                Intent intent = new Intent("com.branoro.ai.b2b.fragments.updateplugin");
                                mContext.sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onError(int result, String errMsg) {

                        }
                    });
                }
            }

            @Override
            public void onError(int result, String errMsg) {

            }
        });
    }

    private void saveLoginInfo(Context context, String acount,
                               String psw, String auto) {
        PropertyManager.setConfig(context, "login_acount", acount);
        PropertyManager.setConfig(context, "login_acount_password", psw);
        PropertyManager.setConfig(context, "auto_login", auto);
        String firstLoginFlag = PropertyManager.getConfig(context, acount);
        if (null == firstLoginFlag || firstLoginFlag.isEmpty()) {
            PropertyManager
                    .setConfig(context, acount, FIRST_TIME_LOGIN);
        }else{
            PropertyManager
                    .setConfig(context, acount, NO_FIRST_TIME_LOGIN);
        }

        // Anything that fails the mail pattern, including phone numbers and openIds, is recorded
        // as a mobile account.
        if(RegularManager.checkMailRegular(acount)){
            PropertyManager.setConfig(context, "account_type", EMAIL_ACCOUNT);
        }else{
            PropertyManager.setConfig(context, "account_type", MOBILE_ACCOUNT);
        }

    }

    /**
     * Third-party entry point. login_type becomes params.type unchanged, so it must be QQ_LOGIN or
     * WEIXIN_LOGIN; any other value reaches a different case or none. Without a network it reports
     * 1003 and never calls onStart.
     */
    public void loginThird(final String openId, final String accessToken, final String nickname,final int login_type, final boolean isSendTmall, final ModelCallback callback) {
        if (NetUtil.isNetConnect(mContext)) {
            
            ModelAccountManager.this.isSendTmall = isSendTmall;
            
            if (null != callback) {
                callback.onStart();
            }
            // The push channel is initialised before the stored token is read, so the callback
            // below can still deliver a token if none is saved.
            ChannelPush.init();
            final String tokenId = PreferenceUtils.getConfig("token_id");
            if (!TextUtils.isEmpty(tokenId)) {
                ModelParams params = new ModelParams(login_type,
                        new AccountThirdInfo(openId, accessToken, nickname, tokenId), callback);
                ModelAccountManager.this.call(params);
            }else{
                // The no-argument Handler binds to the calling thread's Looper, so this method
                // must be called from a thread that has one. Message 0 is the timeout.
                final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        ChannelPush.setPushTokenCallBack(null);
                        if (null != callback) {
                            callback.onError(3002, null);//缺少参数
                        }
                    }
                };
                ChannelPush.setPushTokenCallBack(new PushTokenCallBack() {
                    public void onSuccess(final String token) {
                        // Cancelling the timeout keeps the caller from getting a 3002 error as
                        // well as the login result.
                        handler.removeMessages(0);
                        ModelParams params = new ModelParams(login_type,
                                new AccountThirdInfo(openId,accessToken,nickname,token), callback);
                        ModelAccountManager.this.call(params);
                    }
                });
                // Third-party login waits 15 seconds for a push token, account login waits 10.
                // After that the token callback is removed and 3002 is reported.
                handler.sendEmptyMessageDelayed(0,15*1000);
            }
        }else{
            if (null != callback) {
                callback.onError(1003, null);//无网络
            }

        }
    }
    /**
     * Account login entry point. Only account and password go to the SDK; md5Password is only
     * stored in preferences on success. Network check and push-token wait follow the same rules as
     * loginThird.
     */
    public void login(final String account, final String password, final String md5Password,final boolean isSendTmall, final ModelCallback callback) {

        HelperLog.i(TAG,"login execute.-----");
        if(NetUtil.isNetConnect(MainApplication.getApplicationInstance())){
            
            ModelAccountManager.this.isSendTmall = isSendTmall;
            
            
            if (null != callback) {
                callback.onStart();
            }
            ChannelPush.init();
            final String tokenId = PreferenceUtils.getConfig("token_id");
            
           
            HelperLog.i(TAG,"login execute.-----tokenId:"+tokenId);
            // A token saved by an earlier login is reused, so the request goes out without
            // waiting.
            if (!TextUtils.isEmpty(tokenId)) {
                ModelParams params = new ModelParams(ACCOUNT_LOGIN,
                        new AccountInfo(account, password, md5Password, tokenId), callback);
                ModelAccountManager.this.call(params);

            }else{
                final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        ChannelPush.setPushTokenCallBack(null);
                        HelperLog.i(TAG,"login execute.-----获取 tokenId 失败:");
                        if (null != callback) {
                            callback.onError(3002, null);//缺少参数
                        }

                    }
                };
                ChannelPush.setPushTokenCallBack(new PushTokenCallBack() {
                    public void onSuccess(final String token) {
                        handler.removeMessages(0);
                        ModelParams params = new ModelParams(ACCOUNT_LOGIN,
                                new AccountInfo(account, password, md5Password, token), callback);
                        ModelAccountManager.this.call(params);
                    }
                });
                handler.sendEmptyMessageDelayed(0,10*1000);
            }
        }else{
            if (null != callback) {
                callback.onError(1003, null);//无网络
            }

        }

    }

    /**
     * With a callback, local user info is cleared and success is reported at once, before the SDK
     * logout even starts, and the SDK result is never passed on. Without a callback, local info is
     * cleared only when the SDK logout completes. SDK errors are only logged.
     */
    public void logout(final ModelCallback callback) {
        if (null != callback) {
            MainApplication.clearUserInfo();
            callback.onFinish(new ModelData(0));
        }
        mSmartUserManager.logout(new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "logout success.");
                MainApplication.clearUserInfo();
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "logout CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);

            }
        });
    }

    /**
     * The number is checked before onStart, so a badly formed number yields onError(3005) with no
     * onStart; a valid one is sent with the unchanged type.
     */
    public void getVerifyCodeWithPhoneNumber(final String phoneNumber, String type, final ModelCallback callback) {

        HelperLog.i(TAG,"getVerifyCodeWithPhoneNumber execute.phoneNumber："+phoneNumber+" type:"+type);
        if(!RegularManager.checkMobileNumber(phoneNumber)){
            if (null != callback) {
                callback.onError(3005, null);//手机号码格式错误
            }
            return;
        }
        if (null != callback) {
            callback.onStart();
        }
        mSmartUserManager.getVerifyCodeWithPhoneNum(phoneNumber, type, new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.i(TAG, "getVerifyCodeWithPhoneNumber CALL SUCCESS.");
                if (null != callback) {
                    callback.onFinish(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG, "getVerifyCodeWithPhoneNumber CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                if (null != callback) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });

    }
    /**
     * No local checks are made. The account is passed twice, as the login id and as the SDK's
     * extra name argument (fourth for phone, third for email).
     */
    public void regist(final String account, String password, boolean isPhone, String verifyCode, final ModelCallback callback) {
        HelperLog.i(TAG,"regist execute.account:"+account);
        if (null != callback) {
            callback.onStart();
        }
        if (isPhone) {
            mSmartUserManager.registerWithPhoneNum(account, password, verifyCode, account, new MSmartListener() {
                @Override
                public void onComplete() {
                    HelperLog.i(TAG, "registerWithPhoneNum CALL SUCCESS.");
                    if (null != callback) {
                        callback.onFinish(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    HelperLog.e(TAG, "registerWithPhoneNum CALL ERROR. errorcode = " + errorCode + " ,errormsg = " + errorMsg);
                    if (null != callback) {
                        callback.onError(errorCode, errorMsg);
                    }

                }
            });
        } else {
            mSmartUserManager.registerWithEmail(account, password, account, new MSmartListener() {
                @Override
                public void onComplete() {
                    HelperLog.i(TAG, "registerWithEmail CALL SUCCESS.");
                    if (null != callback) {
                        callback.onFinish(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    HelperLog.e(TAG, "registerWithEmail CALL ERROR. errorcode = " + errorCode +" , errormsg = " + errorMsg);
                    if (null != callback) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }


    //发送邮箱找回密码
    public void resetEmailPsw(String account,final ModelCallback callback){
        // The account goes straight to the SDK; unlike getVerifyCodeWithPhoneNumber, its format is
        // not checked here.
        HelperLog.e(TAG,"resetEmailPsw execute.account:"+account);
        if (null != callback) {
            callback.onStart();
        }

        mSmartUserManager.resetEmailPwd(account, new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.e(TAG,"resetEmailPsw call success.");
                if (null != callback) {
                    callback.onFinish(null);
                }

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG,"resetEmailPsw call fail. errorcode = "+errorCode+" ,errormsg = "+errorMsg);
                if (null != callback) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    //短信找回
    public void resetPhonePsw(String account,String verifyCode,String newPsw,final ModelCallback callback){
        // Verify code and new password are forwarded unchecked, and unlike modifyPassword, no
        // locally stored password is updated on success.
        HelperLog.e(TAG,"resetPhonePsw execute.account:"+account);
        if (null != callback) {
            callback.onStart();
        }
        mSmartUserManager.resetPhonePwd(account, verifyCode, newPsw, new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.e(TAG,"resetPhonePsw call success.");
                if (null != callback) {
                    callback.onFinish(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG,"resetPhonePsw call fail. errorcode = "+errorCode+" ,errormsg = "+errorMsg);
                if (null != callback) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    //修改密码
    public void modifyPassword(final String oldPsw,final String newPsw,final ModelCallback callback){
        // notNull checks both passwords before onStart is called.
        notNull(oldPsw,"modifyPassword oldPsw");
        notNull(newPsw,"modifyPassword newPsw");
        if (null != callback) {
            callback.onStart();
        }
        mSmartUserManager.modifyPassword(oldPsw, newPsw, new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.e(TAG,"modifyPassword call success.");
                // On success the saved password becomes the PswEncode form of the new one, and the
                // md5 key gets MD5Encoder.encode32 of it.
                MainApplication.setAccountPwd(PswEncode.encodePsw(newPsw));
                PreferenceUtils.setConfig("login_acount_password",PswEncode.encodePsw(newPsw));
                PreferenceUtils.setConfig("login_acount_md5_password", MD5Encoder.encode32(newPsw));
                if (null != callback) {
                    callback.onFinish(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                HelperLog.e(TAG,"modifyPassword call fail. errorcode = "+errorCode+" ,errormsg = "+errorMsg);
                if (null != callback) {
                    callback.onError(errorCode, errorMsg);
                }

            }
        });
    }

    //绑定手机号码
    public void bindMobile(String mobile,String code,String password,final ModelCallback callback){
        // Takes the password as an argument; the overload below reads it from MainApplication
        // instead.
        HelperLog.e(TAG,"bindMobile execute = "+mobile+" ,code = "+code);
        notNull(mobile,"bindMobile mobile");
        notNull(code,"bindMobile code");
        if (null != callback) {
            callback.onStart();
        }
        // Fetches the user manager from the SDK on each call rather than using mSmartUserManager,
        // though the constructor takes the field from the same place.
        MSmartSDK.getInstance().getUserManager().
                modifyUserMobile(password,mobile,code, new MSmartListener() {
            @Override
            public void onComplete() {
                HelperLog.e(TAG,"bindMobile success = ");
                if(null != callback){
                    callback.onFinish(new ModelData(0));
                }

            }

            @Override
            public void onError(int code, String errormessage) {
                HelperLog.e(TAG,"bindMobile error = "+code +" "+errormessage);
                if(null != callback){
                    callback.onError(code, errormessage);
                }
            }
        });
    }
    /**
     * Uses MainApplication.getAccountPwd, which the login success branches and modifyPassword set.
     */
    public void bindMobile(String mobile,String code,final ModelCallback callback){
        HelperLog.e(TAG,"bindMobile execute = "+mobile+" ,code = "+code);
        notNull(mobile,"bindMobile mobile");
        notNull(code,"bindMobile code");
        if (null != callback) {
            callback.onStart();
        }
        MSmartSDK.getInstance().getUserManager().
                modifyUserMobile(MainApplication.getAccountPwd(),mobile,code, new MSmartListener() {
                    @Override
                    public void onComplete() {
                        HelperLog.e(TAG,"bindMobile success = ");
                        if(null != callback){
                            callback.onFinish(new ModelData(0));
                        }

                    }

                    @Override
                    public void onError(int code, String errormessage) {
                        HelperLog.e(TAG,"bindMobile error = "+code +" "+errormessage);
                        if(null != callback){
                            callback.onError(code, errormessage);
                        }
                    }
                });
    }
    /**
     * Delegates to the SDK; this id is the key used for the locally cached user in the profile
     * lookup and syncLoginData.
     */
    public String getUserId() {
        return mSmartUserManager.getUserId();
    }
    
    /**
     * Queues ID_GET_USER_INFO_REMOTE; callback may be null, as syncLoginData passes, since every
     * use in that branch checks for null.
     */
    public void getUserInfo(final ModelCallback callback) {
        ModelParams params = new ModelParams(ID_GET_USER_INFO_REMOTE, callback);
        ModelAccountManager.this.call(params);
    }

}
