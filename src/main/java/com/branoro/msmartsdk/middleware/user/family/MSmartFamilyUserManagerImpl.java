/*
 * Implements the SDK's user-account operations. Each one checks its input, calls the account
 * server, and on a successful login saves the session and copies the user's families, members,
 * device-type catalogs and devices into the local databases before starting the other SDK
 * managers. Simple requests go through AsyncClient and report straight to the listener. Login and
 * phone password reset run an AsyncTask that chains blocking SyncClient calls, keeps any error in
 * a task-local field and reports it from onPostExecute on the main thread. updateData shares the
 * mError and latch fields with its callbacks and waits on CountDownLatch while requests are posted
 * to the main looper, so it must run off the main thread.
 */
package com.branoro.msmartsdk.middleware.user.family;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.DeviceTypeName;
import com.branoro.msmartsdk.common.content.User;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IFamilyDB;
import com.branoro.msmartsdk.common.content.manager.IManagerDB;
import com.branoro.msmartsdk.common.content.manager.IManagerDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserDB;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataFamily;
import com.branoro.msmartsdk.common.datas.DataManager;
import com.branoro.msmartsdk.common.datas.DataManagerDevice;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.FamilyRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AddHomeResult;
import com.branoro.msmartsdk.common.net.http.models.AppInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AppUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceHomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceManagerGroupGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.HomeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.HomeMemberGetResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;
import com.branoro.msmartsdk.common.net.http.models.ResetMobilePwdVerify;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.secsmarts.exception.SstException;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartCouponManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartDeviceManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartPluginManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartServerManagerProxy;
import com.branoro.msmartsdk.middleware.proxy.MSmartTransportManagerProxy;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * 家庭用户管理器实现类
 * <p>
 * <p>该类提供家庭用户账号及用户信息操作的接口.</p>
 */

public class MSmartFamilyUserManagerImpl implements MSmartUserManager {

    private static final String TAG = MSmartFamilyUserManagerImpl.class.getSimpleName();

    /**
     * SDK singleton captured when the instance is created. It supplies the application context,
     * the app key used to decode the data key, and the manager proxies started by initSDK.
     */
    private MSmartSDK mSDK = MSmartSDK.getInstance();

    /**
     * Application context taken from the SDK in initialize. SharedPreferencesUtils uses it for
     * every read and write of session, user and family values, so it must be set before any other
     * method runs.
     */
    private Context mContext;

    /**
     * Builds the request bodies for the account endpoints: register, login, login id, verify
     * codes, password reset, mobile change, third-party login and session refresh.
     */
    private UserRequest mUserRequest;

    /**
     * Builds the request bodies for the family endpoints used by updateData: list families, add a
     * family, set the default family and list members.
     */
    private FamilyRequest mFamilyRequest;

    /**
     * Error slot shared by updateData and the network callbacks it starts. updateData clears it on
     * entry, any failing callback overwrites it, and its value at the end is the method's result,
     * so the last failure written wins.
     */
    private MSmartError mError = null; // 初始化family的error


    /**
     * Handler on the main looper. updateData posts its AsyncClient requests here while its own
     * thread waits on a latch. If updateData were itself running on the main thread, these
     * runnables could not run and the wait would never end.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()); // 初始化家庭时使用

    /**
     * Latch for the two catalog and device requests in updateData's second phase. It is replaced
     * with a new count of 2 on every call, and both the success and failure callbacks of each
     * request count it down once.
     */
    private CountDownLatch latch;

    /**
     * Stored as the account password in the local account table for QQ and WeChat logins, which
     * take no password from the caller.
     */
    public static final String DEFAULT_PASSWORD = "123456";

    /**
     * Construction fails with NullPointerException, thrown from initialize, when the SDK has no
     * application context yet, so the SDK must be initialized before this manager is created.
     */
    public MSmartFamilyUserManagerImpl() {

        initialize();
    }

    /**
     * Binds the context and creates fresh request builders. Calling it again replaces both
     * builders but leaves stored session data untouched.
     */
    public void initialize() {

        mContext = mSDK.getAppContext();

        // The SDK's context is the only readiness signal checked here; a null context means the
        // SDK was never initialized.
        if (mContext == null)
            throw new NullPointerException("SDK is not initialized!");

        mUserRequest = new UserRequest();

        mFamilyRequest = new FamilyRequest();
    }


    /**
     * Registers an account with a phone number or mail address, a password and a caller-supplied
     * token, then reports through the listener without logging in or touching local storage. A
     * null listener is rejected by Util.notNull before anything else runs.
     */
    @Override
    public void registerSDKWithAccount(final String mailOrPhoneNum, final String password, String nickName, String token, final MSmartListener listener) {

        Util.notNull(listener, "registerSDKWithAccount listener");
        boolean isLegalCount;
        //未生成token，返回异常参数1002
        boolean isLegalPw;

        // The non-short-circuit | runs both regex checks, and the account is accepted if either
        // the phone or the mail pattern matches.
        isLegalCount = RegularManager.checkMobileNumber(mailOrPhoneNum) | RegularManager.checkMailRegular(mailOrPhoneNum);// 是否电话号码或者邮箱
        isLegalPw = RegularManager.checkPassword(password);
        // Any bad field ends the call at once with code 1002 and no network request. An empty or
        // null token counts as bad.
        if (!isLegalPw || !isLegalCount || TextUtils.isEmpty(token)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }

        // The response body is not read; any server success becomes onComplete, and any failure
        // passes its code and message to onError.
        AsyncClient.post(Urls.command_register_mobile_midea, mUserRequest.getUserMobileRegisterMidea(mailOrPhoneNum, password, nickName, token), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String info, BaseResult result) {

                listener.onComplete();

            }

            @Override
            public void onFailure(MSmartError error) {

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });


    }

    /**
     * Logs in with an account and token sent to command_login_midea. No login-id request is made.
     * The password is not validated or sent and is only written to the local account table on
     * success. On success, updateData syncs the user's data and initSDK starts the managers before
     * onComplete.
     */
    @Override
    public void loginSDKWithAccount(final String mailOrPhoneNum, final String password, final String token, final MSmartListener listener) {
        Util.notNull(listener, "loginSDKWithAccount listener");

        // Only the account format and a non-empty token are checked; failure gives 1002 without
        // starting the task.
        boolean isValidMailRegular = RegularManager.checkMobileNumber(mailOrPhoneNum) | RegularManager.checkMailRegular(mailOrPhoneNum);
        if (!isValidMailRegular || TextUtils.isEmpty(token)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        // The server call and updateData block, so they run in doInBackground. The listener is
        // called from onPostExecute, which AsyncTask runs on the main thread.
        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;

            @Override
            protected MSmartError doInBackground(Void... params) {
                // SyncClient is expected to have run this handler by the time it returns, because
                // mSmartError is checked right after the call to decide whether to go on to
                // updateData.
                SyncClient.post(Urls.command_login_midea, mUserRequest.getUserLoginMidea(mailOrPhoneNum, token), new BaseJsonHttpResponseHandler<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<UserLoginResult> result) {

                        UserLoginResult loginResult = result.getResult();

                        String sessionId = loginResult.getSessionId();// 单点登录标识
                        String dataKey = loginResult.getAccessToken();// sst访问key
                        String nickName = loginResult.getNickname();


                        // decode dataKey
                        dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                        // These four values are what later calls read back: getSessionId and
                        // getUserId use the session and user ids, and updateData uses the user id
                        // to find local families and the nickname to name a default family.
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, loginResult.getUserId());
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);


                        // Gives the session id to the SstInitFactory singleton so that later
                        // secured traffic uses this login's session.
                        initSessionId(sessionId);

                        DataUser dataUser = new DataUser(loginResult.getUserId(), mailOrPhoneNum, loginResult.getNickname());
                        // The user row is keyed by the server's user id with the typed account and
                        // nickname. Only the boolean result is logged; a failed insert does not
                        // stop the login.
                        boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());
                        LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + isSuccess);
                        //插入新账号及密码至数据库
                        DataAccount dataAccount = new DataAccount(loginResult.getUserId(), mailOrPhoneNum, password);
                        // Saves the user id, account and the password as the caller passed it in
                        // the local account table, whether or not the password is empty.
                        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);

                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mSmartError = error;

                    }
                });

                // Sync runs only after a clean login; any login failure skips it and is returned
                // unchanged.
                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                // Managers are started only when both the login and the full data sync succeeded,
                // so a listener's onComplete means local data and managers are ready.
                if (error == null) {

                    initSDK();

                    listener.onComplete();

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();
    }

    /**
     * Logs in with a phone or mail account and a password that must pass
     * RegularManager.checkPassword. It first asks the server for a login id, stored under
     * SP_KEY_LOGIN_ID, then logs in, stores the session, syncs data through updateData and starts
     * the managers.
     */
    @Override
    public void loginWithAccount(final String mailOrPhoneNum, final String password, final MSmartListener listener) {
        Util.notNull(listener, "loginWithAccount listener");
        boolean isLegalMobileNum;
        boolean isLegalMailRegular;
        boolean isLegalPw;

        isLegalMailRegular = RegularManager.checkMailRegular(mailOrPhoneNum);
        isLegalMobileNum = RegularManager.checkMobileNumber(mailOrPhoneNum);
        isLegalPw = RegularManager.checkPassword(password);

        // Example: a well-formed mail address with a password that fails checkPassword still gives
        // 1002, because the password test is joined with OR onto the failed account test.
        if ((!isLegalMailRegular && !isLegalMobileNum) || !isLegalPw) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        new AsyncTask<Void, Void, MSmartError>() {

            MSmartError mSmartError = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                // 获取登录id
                SyncClient.post(Urls.command_get_login_id, mUserRequest.getLoginId(mailOrPhoneNum), new BaseJsonHttpResponseHandler<LoginIdResult>(new TypeToken<BaseResult<LoginIdResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<LoginIdResult> result) {

                        // The login id is only persisted here; no method shown reads it back.
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_LOGIN_ID, result.getResult().getLoginId());

                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mSmartError = error;
                    }
                });

                // 登录
                SyncClient.post(Urls.command_login, mUserRequest.getUserLogin(mailOrPhoneNum, password), new BaseJsonHttpResponseHandler<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<UserLoginResult> result) {

                        // Same persistence as the token login: session id, user id, decoded data
                        // key and nickname go to preferences, the session is passed to
                        // SstInitFactory, and user and account rows are inserted.
                        UserLoginResult loginResult = result.getResult();

                        String sessionId = loginResult.getSessionId();// 单点登录标识
                        String dataKey = loginResult.getAccessToken();// sst访问key
                        String nickName = loginResult.getNickname();


                        // decode dataKey
                        dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, loginResult.getUserId());
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);

                        initSessionId(sessionId);

                        // 缓存用户信息
                        DataUser dataUser = new DataUser(loginResult.getUserId(), mailOrPhoneNum, loginResult.getNickname());


                        boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());

                        LogUtils.d(TAG, "美居手机号登录成功，更新数据库:" + isSuccess);

                        DataAccount dataAccount = new DataAccount(loginResult.getUserId(), mailOrPhoneNum, password);
                        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);


                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mSmartError = error;
                    }
                }, mSmartError);

                // mSmartError is non-null if either the login-id callback or the login callback
                // failed, because onSuccess never clears it. Any failure therefore skips
                // updateData and goes straight to the listener.
                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {

                    initSDK();

                    listener.onComplete();

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();
    }

    /**
     * Same as the five-argument form with a null md5Password, so the password is the only
     * credential given to getUserLoginWithPushToken from this overload.
     */
    @Override
    public void loginWithMideaAccount(String mailOrPhoneNum, String password,String jpushToken, MSmartListener listener) {
        loginWithMideaAccount(mailOrPhoneNum,password,null, jpushToken,listener);

    }

    /**
     * Like loginWithAccount, but the password only has to be non-empty, and the push token and
     * optional MD5 password are added to the login request. The flow after login is the same:
     * store the session, run updateData, initSDK, onComplete.
     */
    @Override
    public void loginWithMideaAccount(final String mailOrPhoneNum, String password,String md5Password,String jpushToken, final MSmartListener listener) {

        Util.notNull(listener, "loginWithMideaAccount listener");
        boolean isLegalMobileNum;
        boolean isLegalMailRegular;
        boolean isLegalPw;
        isLegalMailRegular = RegularManager.checkMailRegular(mailOrPhoneNum);
        isLegalMobileNum = RegularManager.checkMobileNumber(mailOrPhoneNum);
        // Only emptiness is tested here, unlike loginWithAccount, which applies checkPassword; a
        // short or patternless password reaches the server.
        isLegalPw = !TextUtils.isEmpty(password);
        if ((!isLegalMailRegular && !isLegalMobileNum) || !isLegalPw) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                // 获取登录id
                SyncClient.post(Urls.command_get_login_id, mUserRequest.getLoginId(mailOrPhoneNum), new BaseJsonHttpResponseHandler<LoginIdResult>(new TypeToken<BaseResult<LoginIdResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<LoginIdResult> result) {

                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_LOGIN_ID, result.getResult().getLoginId());


                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mSmartError = error;
                    }
                });
                // 登录
                SyncClient.post(Urls.command_login, mUserRequest.getUserLoginWithPushToken(mailOrPhoneNum, password,md5Password,jpushToken), new BaseJsonHttpResponseHandler<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<UserLoginResult> result) {

                        UserLoginResult loginResult = result.getResult();

                        String sessionId = loginResult.getSessionId();// 单点登录标识
                        String dataKey = loginResult.getAccessToken();// sst访问key
                        String nickName = loginResult.getNickname();


                        // decode dataKey
                        dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                        // Values written here replace those of any earlier login, since each key
                        // is overwritten rather than merged.
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, loginResult.getUserId());
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);

                        initSessionId(sessionId);

                        // 缓存用户信息
                        DataUser dataUser = new DataUser(loginResult.getUserId(), mailOrPhoneNum, loginResult.getNickname());


                        boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());

                        LogUtils.d(TAG, "美居手机号登录成功，更新数据库:" + isSuccess);

                        DataAccount dataAccount = new DataAccount(loginResult.getUserId(), mailOrPhoneNum, password);
                        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);

                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mSmartError = error;
                    }
                }, mSmartError);

                // A login that succeeded but whose data sync failed is reported through onError
                // with the sync error, and initSDK is not called.
                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {
                    initSDK();
                    listener.onComplete();

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();
    }

    /**
     * Sets the session on the shared SstInitFactory singleton; every login path calls this right
     * after saving the session id in preferences.
     */
    private void initSessionId(String sessionId) {

        SstInitFactory.INSTANCE.setSessionId(sessionId);

    }

    /**
     * Registers one device's id and SN with SstInitFactory. SstException and JSONException are
     * printed and swallowed, so one bad device does not stop the device sync loop in updateData
     * that calls this per local device.
     */
    private void initDeviceidAndSn(String deviceid, String sn) {

        try {
            SstInitFactory.INSTANCE.setDeviceIdAndSn(deviceid, sn);
        } catch (SstException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates with a null md5Password, keeping the six-argument method as the only
     * implementation.
     */
    @Override
    public void loginWithAccountAndAppInfo(String account, String password, String pushToken, Map<String, String> appInfo, MSmartMapListener listener) {
        this.loginWithAccountAndAppInfo(account, password,null,pushToken, appInfo, listener);
    }

    /**
     * Logs in with account, password, push token and an appInfo map, and on success returns a map
     * built from the login result through Util.convertLoginAppInfoToMap. Validation and the
     * login-id, login and updateData sequence match loginWithMideaAccount.
     */
    @Override
    public void loginWithAccountAndAppInfo(final String account, final String password,final String md5Password, final String pushToken, final Map<String, String> appInfo, final MSmartMapListener listener) {

        Util.notNull(listener, "loginWithAccountAndAppInfo listener");
        boolean isLegalMobileNum;
        boolean isLegalMailRegular;
        boolean isLegalPw;

        isLegalMailRegular = RegularManager.checkMailRegular(account);
        isLegalMobileNum = RegularManager.checkMobileNumber(account);
        isLegalPw = !TextUtils.isEmpty(password);

        if ((!isLegalMailRegular && !isLegalMobileNum) || !isLegalPw) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }
        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;
            // Kept on the task so onPostExecute can turn it into the listener's map. It stays null
            // if login failed, but that path reports onError and never reads it.
            UserLoginAppInfoResult userLoginAppInfoResult = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                // 获取登录id
                SyncClient.post(Urls.command_get_login_id, mUserRequest.getLoginId(account), new BaseJsonHttpResponseHandler<LoginIdResult>(new TypeToken<BaseResult<LoginIdResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<LoginIdResult> result) {

                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_LOGIN_ID, result.getResult().getLoginId());


                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        mSmartError = error;
                    }
                });
                // 登录
                SyncClient.post(Urls.command_login, mUserRequest.getUserLoginWithAppInfo(account, password,md5Password, pushToken, appInfo), new BaseJsonHttpResponseHandler<UserLoginAppInfoResult>(new TypeToken<BaseResult<UserLoginAppInfoResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<UserLoginAppInfoResult> result) {


                        // Assigned before its fields are read so the same object serves both
                        // persistence here and the result map later.
                        userLoginAppInfoResult = result.getResult();

                        String sessionId = userLoginAppInfoResult.getSessionId();// 单点登录标识
                        String dataKey = userLoginAppInfoResult.getAccessToken();// sst访问key
                        String nickName = userLoginAppInfoResult.getNickname();


                        // decode dataKey
                        dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, userLoginAppInfoResult.getUserId());
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);
                        initSessionId(sessionId);

                        // 缓存用户信息
                        DataUser dataUser = new DataUser(userLoginAppInfoResult.getUserId(), account, userLoginAppInfoResult.getNickname());


                        boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());

                        LogUtils.d(TAG, "美居手机号登录成功，更新数据库:" + isSuccess);

                        DataAccount dataAccount = new DataAccount(userLoginAppInfoResult.getUserId(), account, password);
                        DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);


                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mSmartError = error;
                    }
                }, mSmartError);

                // Sync failure replaces a clean login result, so onPostExecute sees only one error
                // value.
                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {
                    initSDK();

                    // The map is built from the raw login result after initSDK, so the caller gets
                    // session and user details only once managers are running.
                    listener.onComplete(Util.convertLoginAppInfoToMap(userLoginAppInfoResult));

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }

            }

        }.execute();
    }

    /**
     * Requests an SMS verify code for a phone number. The type string is passed through unchecked
     * apart from being non-empty; the server decides which values it accepts.
     */
    @Override
    public void getVerifyCodeWithPhoneNum(String phoneNumber, String type, final MSmartListener listener) {

        Util.notNull(listener, "getVerifyCodeWithPhoneNum listener");
        boolean isLegalMobileNum = RegularManager.checkMobileNumber(phoneNumber);
        // Example: a valid number with an empty type fails with 1002 and sends nothing.
        if (!isLegalMobileNum || TextUtils.isEmpty(type)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        AsyncClient.post(Urls.command_get_mobile_verify, mUserRequest.getVerifyCode(phoneNumber, type), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String info, BaseResult result) {

                listener.onComplete();

            }

            @Override
            public void onFailure(MSmartError error) {

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Registers by phone with a verify code. It checks the number pattern, a non-empty code and
     * checkPassword, then reports the server result. The nickname may be empty and is passed as
     * given.
     */
    @Override
    public void registerWithPhoneNum(final String phoneNumber, String passWord, String verifyCode, String nickName, final MSmartListener listener) {
        Util.notNull(listener, "registerWithPhoneNum listener");
        boolean isLegalMobileNum;
        boolean isLegalPw;
        isLegalMobileNum = RegularManager.checkMobileNumber(phoneNumber);
        //手机号失效返回异常1002
        isLegalPw = RegularManager.checkPassword(passWord);
        // Validation order does not matter here; any single failure gives the same 1002.
        if (!isLegalMobileNum || TextUtils.isEmpty(verifyCode) || !isLegalPw) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        AsyncClient.post(Urls.command_register_mobile, mUserRequest.getUserMobileRegister(phoneNumber, verifyCode, nickName, passWord), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String info, BaseResult result) {

                listener.onComplete();


            }

            @Override
            public void onFailure(MSmartError error) {

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Registers by mail. Unlike the phone path, an empty nickname is rejected, together with a bad
     * address or a password that fails checkPassword.
     */
    @Override
    public void registerWithEmail(String email, String password, String nickName, final MSmartListener listener) {
        Util.notNull(listener, "registerWithEmail listener");
        boolean isLegalEmail = RegularManager.checkMailRegular(email);
        boolean isLegalPw = RegularManager.checkPassword(password);
        // All three checks must pass; otherwise 1002 is reported before any request.
        if (!isLegalEmail || !isLegalPw || TextUtils.isEmpty(nickName)) {
            listener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        AsyncClient.post(Urls.command_register_email, mUserRequest.getUserEmailRegister(email, nickName, password), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String info, BaseResult result) {
                listener.onComplete();

            }

            @Override
            public void onFailure(MSmartError error) {

                LogUtils.e(TAG, "registerWithEmail failed : " + error.toString());

                listener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Logs out on the server and then releases the transport manager. The listener always gets
     * onComplete, even when the server call fails, so callers cannot tell a failed server logout
     * from a successful one.
     */
    @Override
    public void logout(final MSmartListener listener) {
        Util.notNull(listener, "logout listener");
        AsyncClient.post(Urls.command_logout, mUserRequest.getUserLogout(), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {

            @Override
            public void onSuccess(String info, BaseResult result) {
                // Releasing transport happens before the listener is told, so code run from
                // onComplete finds transport already torn down.
                releaseFamilyTransportManager();

                listener.onComplete();
            }

            @Override
            public void onFailure(MSmartError error) {

                // Same release and completion on failure; the server error is dropped.
                releaseFamilyTransportManager();

                listener.onComplete();
            }
        });
    }

    /**
     * Syncs the logged-in user's server data into local storage in blocking steps. It fetches the
     * family list, creates or marks a default family when needed, deletes local families no longer
     * on the server and reloads each family's members. Then it reloads the device-type and manager
     * catalogs and each family's devices. It returns the first phase's error or the last error
     * written, or null. It waits on latches while requests are posted to the main looper, so it
     * must not be called on the main thread.
     */
    public MSmartError updateData() {
        mError = null;
        // A missing user id reads as 0L, and then the local family query below is made for user 0.
        Long userId = (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, 0L);
        //服务器家庭列表
        final List<DataFamily> dataFamilyList = new ArrayList<DataFamily>();

        // The raw server list is kept apart from dataFamilyList, which is what the later steps use
        // after a default family may have been created.
        final List<DataFamily> serverFamilyList = new ArrayList<DataFamily>();


        // get home list
        SyncClient.post(Urls.command_get_homegroup_list, mFamilyRequest.getFamilyList(),
                new BaseJsonHttpResponseHandler<HomeListGetResult>(new TypeToken<BaseResult<HomeListGetResult>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<HomeListGetResult> result) {
                        // Runs inside the blocking call, so the list is filled before the
                        // emptiness check below.
                        serverFamilyList.addAll(result.getResult().getDataFamilyList());
                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        mError = error;
                    }
                });


        // A failed family-list fetch returns at once with that error and leaves every local table
        // unchanged.
        if (mError == null) {
            //1.服务器判断-->若服务器端家庭群无数据-->新增一条默认的家庭群数据
            if (serverFamilyList.size() == 0) {
                //构造家庭
                final DataFamily dataFamily = new DataFamily();
                // The new family is sent with empty description, address and coordinate strings.
                dataFamily.setDescription("");
                dataFamily.setAddress("");
                dataFamily.setCoordinate("");
                //注册时保存的用户昵称
                String nickName = (String) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_NICK_NAME, "");
                // Example: a stored nickname "abc" gives the family name "abc的家"; with no stored
                // nickname the name is just "的家".
                dataFamily.setFamilyName(nickName + "的家");

                SyncClient.post(Urls.command_add_homegroup, mFamilyRequest.addFamily(dataFamily.getFamilyName(),
                        dataFamily.getDescription(), dataFamily.getAddress(), dataFamily.getCoordinate()),
                        new BaseJsonHttpResponseHandler<AddHomeResult>(new TypeToken<BaseResult<AddHomeResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String info, BaseResult<AddHomeResult> result) {
                                //获取家庭id,家庭number
                                dataFamily.setFamilyId(result.getResult().getHomeId());
                                dataFamily.setFamilyNumber(result.getResult().getNumber());

                                // The created family joins the working list only when the server
                                // accepted it and returned its id and number; on failure the list
                                // stays empty and mError is set.
                                dataFamilyList.add(dataFamily);
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e(TAG, "add home failed : code = " + error.getErrorCode() + "   msg = " + error.getErrorMsg());
                                mError = error;
                            }
                        });

            } else {
                // Server families are used as returned, in server order, which decides which one
                // becomes default below.
                dataFamilyList.addAll(serverFamilyList);
            }
            //2.服务器判断-->若服务器端有家庭数据，但无默认家庭-->SET第一条为默认
            boolean containsDefaultFamily = false;

            // Stops at the first family flagged default; only the presence of a default matters
            // here.
            for (DataFamily dataFamily : dataFamilyList) {
                if (dataFamily.isDefaultFamily()) {
                    containsDefaultFamily = true;
                    break;
                }
            }

            // The size check covers the case where creating the default family failed, leaving
            // nothing to mark. Otherwise the first family in the list is chosen.
            if (!containsDefaultFamily && dataFamilyList.size() > 0) {
                final DataFamily dataFamily = dataFamilyList.get(0);
                // 设为默认
                SyncClient.post(Urls.command_set_default_homegroup,
                        mFamilyRequest.setDefaultFamily(String.valueOf(dataFamily.getFamilyId())),
                        new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                        }.getType()) {

                            // The local flag changes only after the server confirms, so a failed
                            // call leaves no family marked default locally and sets mError.
                            @Override
                            public void onSuccess(String info, BaseResult result) {
                                //设置本地为默认
                                dataFamilyList.get(0).setIsDefaultFamily(true);
                            }

                            @Override
                            public void onFailure(MSmartError error) {
                                LogUtils.e(TAG, "set default home failed : code = " + error.getErrorCode() + "  msg = " + error.getErrorMsg());
                                mError = error;
                            }
                        });
            }

            //3.若出错则直接返回
            if (mError != null) {
                // Errors from creating the family or setting the default stop the sync before any
                // local family is deleted.
                return mError;
            } else {
                //删除服务器上已没有的本地家庭，其余的在取到成员后替换
                for (DataFamily localFamily : getFamilyDB().queryAllFamilies(userId)) {
                    boolean isOnServer = false;
                    for (DataFamily dataFamily : dataFamilyList) {
                        // Compares ids with equals on the values returned by getFamilyId; the loop
                        // goes on after a match since |= only ever sets the flag.
                        isOnServer |= localFamily.getFamilyId().equals(dataFamily.getFamilyId());
                    }
                    if (!isOnServer) {
                        getFamilyDB().deleteFamily(localFamily.getFamilyId());
                    }
                }
                // One count per family. Each member request counts down once in both its success
                // and failure callbacks, so the await below returns only after every family has
                // answered.
                CountDownLatch countDownLatch = new CountDownLatch(dataFamilyList.size());
                for (final DataFamily dataFamily : dataFamilyList) {

                    // The default family's id becomes the current family id in preferences; if
                    // none is flagged, the stored value is left as it was.
                    if (dataFamily.isDefaultFamily()) {
                        SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_CURRENT_FAMILY_ID, dataFamily.getFamilyId());
                        LogUtils.i("get current family id = " + (Long) SharedPreferencesUtils.getParam(MSmartSDK.getInstance().getAppContext(), Const.SP_KEY_CURRENT_FAMILY_ID, DataFamily.INVALID_FAMILY_ID));
                    }

                    // The latch is copied into a local for the anonymous callbacks, which all
                    // count down the same latch.
                    final CountDownLatch tempLatch = countDownLatch;

                    // The request is started from the main looper, not from this thread, which is
                    // blocked on the latch until every family's callback has run.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // batch add new family members
                            AsyncClient.post(Urls.command_get_homegroup_member,
                                    mFamilyRequest.getFamilyMemberList(String.valueOf(dataFamily.getFamilyId())),
                                    new BaseJsonHttpResponseHandler<HomeMemberGetResult>(new TypeToken<BaseResult<HomeMemberGetResult>>() {
                                    }.getType()) {

                                        @Override
                                        public void onSuccess(String info, BaseResult<HomeMemberGetResult> result) {

                                            List<HomeMemberGetResult.Container> resultList = result.getResult().getList();
                                            // Rows for this family are removed before inserting
                                            // one row per member, so members who left the family
                                            // do not survive the sync.
                                            getFamilyDB().deleteFamily(dataFamily.getFamilyId());

                                            for (HomeMemberGetResult.Container container : resultList) {

                                                // update user table
                                                getUserDB().insertUser(new User(container.getUserId(), container.getNickname(), "", "", "", "", "", container.getEmail(), container.getMobile()));

                                                // update family
                                                getFamilyDB().insertFamily(container.getUserId(), container.getRoleId(), dataFamily.getFamilyEntity(), dataFamily.isDefaultFamily());
                                            }

                                            // Counted down only after all member rows are written,
                                            // so when the await returns every successful family is
                                            // fully stored.
                                            tempLatch.countDown();
                                        }

                                        @Override
                                        public void onFailure(MSmartError error) {
                                            // The failure is kept in mError and the latch still
                                            // counts down, so one failed family neither blocks the
                                            // sync nor stops other families from loading.
                                            LogUtils.e(TAG, "get home members failed : code =" + error.getErrorCode() + "| msg = " + error.getErrorMsg());
                                            mError = error;
                                            tempLatch.countDown();
                                        }
                                    });
                        }
                    });

                }
                try {
                    // An interrupt is printed and the method goes on as if the wait had ended,
                    // possibly before every member callback ran.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return mError;
        }

        // A failed member load stops the sync before the type catalogs and device lists are
        // fetched.
        if(mError!=null){
            return mError;
        }

        // Count 2 matches the two requests posted below: the type and manager catalog and the
        // per-family device lists.
        latch = new CountDownLatch(2);

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Loads the catalogs of device types, managers and manager-device links and
                // inserts each entry into its table. Nothing in this callback deletes earlier
                // entries first.
                AsyncClient.post(Urls.command_appliance_manager_group_get,
                        new DeviceRequest().getAllApplianceType(),
                        new BaseJsonHttpResponseHandler<ApplianceManagerGroupGetResult>(new TypeToken<BaseResult<ApplianceManagerGroupGetResult>>() {
                        }.getType()) {
                            @Override
                            public void onSuccess(String info, BaseResult<ApplianceManagerGroupGetResult> result) {

                                List<DataType> dataTypeList = result.getResult().getDataTypeList();

                                for (DataType dataType : dataTypeList) {
                                    // Each type from the server is inserted into the device
                                    // table's type-name store one by one.
                                    getDeviceDB().insertDeviceTypeName(dataType.getDeviceTypeEntity());
                                }

                                List<DataManager> dataGroupList = result.getResult().getDataManagerList();
                                for (DataManager dataManager : dataGroupList) {

                                    getManagerDB().insertManager(dataManager.getManagerEntity());
                                    // 管理组1额外登记为设备类型0x01的名称
                                    if (String.valueOf(dataManager.getManagerId()).equals("1")) {

                                        // The type byte comes from Util.hexStringToByte on the
                                        // literal "0x01", and the Chinese and English names are
                                        // copied from manager 1's entity.
                                        DeviceTypeName shower = new DeviceTypeName(null, Util.hexStringToByte("0x01"), dataManager.getManagerEntity().getManager_chs_name(), dataManager.getManagerEntity().getManager_eng_name());
                                        getDeviceDB().insertDeviceTypeName(shower);

                                    }
                                }

                                List<DataManagerDevice> dataManagerDeviceList = result.getResult().getDataManagerDeviceList();
                                for (DataManagerDevice dataManagerDevice : dataManagerDeviceList) {
                                    // Links between managers and devices are inserted after the
                                    // manager rows, in the order the server lists them.
                                    getManagerDeviceDB().insertManagerDevice(dataManagerDevice.getManagerDeviceEntity());
                                }
                                // Counted down only after all three catalogs are written; the
                                // failure path counts down too, so the wait always ends.
                                latch.countDown();
                            }

                            @Override
                            public void onFailure(MSmartError error) {

                                LogUtils.e(TAG, "get type list failed : code = " + error.getErrorCode() + "| msg = " + error.getErrorMsg());
                                mError = error;
                                latch.countDown();
                            }
                        }
                );
            }


        });

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Loads the device list of every family and replaces the local rows for each
                // family in turn.
                AsyncClient.post(Urls.command_appliance_home_list_get,
                        new DeviceRequest().getAllApplianceList(),
                        new BaseJsonHttpResponseHandler<ApplianceHomeListGetResult>(new TypeToken<BaseResult<ApplianceHomeListGetResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String info, BaseResult<ApplianceHomeListGetResult> result) {
                                List<ApplianceHomeListGetResult.HomeContainer> homeContainerList = result.getResult().getList();

                                for (ApplianceHomeListGetResult.HomeContainer homeContainer : homeContainerList) {


                                    // 获取本地该家庭的数据
                                    List<DataDevice> local_device_list = getDeviceDB().queryAllDevicesByFamilyId(homeContainer.getHomeId());

                                    List<String> snList = new ArrayList<String>();
                                    Map<String, Object> deviceIdSn = new HashMap();
                                    List<Map<String, Object>> snDeviceIdList = new ArrayList<Map<String, Object>>();

                                    // 记录已激活设备的sn及本地deviceId
                                    for (DataDevice localDevice : local_device_list) {
                                        // Only activated local devices are collected for deletion;
                                        // local rows of devices that were never activated stay,
                                        // and any server row for the same SN is inserted beside
                                        // them.
                                        if (localDevice.isActivated()) {
                                            snList.add(localDevice.getSN());
                                        }

                                        // Every local device's SN and decimal id are recorded,
                                        // activated or not, for the id restore after insertion.
                                        deviceIdSn.put(localDevice.getSN(), localDevice.getDecDeviceId());
                                        snDeviceIdList.add(deviceIdSn);
                                        LogUtils.d("sstwzs", "updateData ip:" + localDevice.getIP() + " id:" + localDevice.getDecDeviceId() + " sn:" + localDevice.getSN());
                                        // Each local device's id and SN are also given to the
                                        // secured layer here, before the server rows replace them.
                                        initDeviceidAndSn(localDevice.getDecDeviceId(), localDevice.getSN());


                                    }

                                    for (String sn : snList) {
                                        // Deleting by family id and SN leaves rows of the same SN
                                        // in other families untouched.
                                        getDeviceDB().deleteDevice(homeContainer.getHomeId(), sn);
                                    }


                                    // 每一个LIST对应一个home_list
                                    List<DataDevice> dataDeviceList = homeContainer.getDeviceList();

                                    // Server devices are inserted with their own activation flag
                                    // after the activated local rows are gone.
                                    for (DataDevice dataDevice : dataDeviceList) {

                                        // 子类型高字节为0xff时只保留低字节

                                        if (dataDevice.getSubType() < 0) {
                                            // Only negative subtypes, whose top bit is set, go
                                            // through this check; non-negative values are stored
                                            // unchanged.
                                            byte[] temp = Util.shortToByte(dataDevice.getSubType());
                                            if (temp[1] == (byte) 0xff) {
                                                // Example: a subtype of -251 is 0xFF05 as a short,
                                                // and masking with 0x00FF leaves 5. It applies only
                                                // when Util.shortToByte puts 0xff at index 1.
                                                dataDevice.setSubType((short) (dataDevice.getSubType() & 0x00FF));
                                            }
                                        }
                                        getDeviceDB().insertDevice(homeContainer.getHomeId(), dataDevice.getDeviceEntity(), dataDevice.isActivated());
                                    }

                                    // Writes the recorded decimal device ids back by SN, so ids
                                    // known locally are restored on rows the server list just
                                    // reinserted.
                                    for (Map<String, Object> temp : snDeviceIdList) {

                                        for (Map.Entry<String, Object> entry : temp.entrySet()) {
                                            getDeviceDB().updateDeviceId(entry.getKey(), (String) entry.getValue());
                                        }
                                    }


                                }
                                // Counted down once after every family's devices are processed,
                                // not once per family.
                                latch.countDown();
                            }

                            @Override
                            public void onFailure(MSmartError error) {

                                LogUtils.e(TAG, "get appliances list failed : code = " + error.getErrorCode() + "| msg = " + error.getErrorMsg());
                                // Device-list failure is kept in the same mError slot, so if both
                                // requests fail the error returned is whichever callback wrote
                                // last.
                                mError = error;
                                latch.countDown();
                            }
                        }
                );
            }


        });


        try {
            // Waits for both callbacks; an interrupt is printed and the method returns whatever
            // mError holds at that moment.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return mError;
    }

    /**
     * Returns the stored session id AES-encoded with the fixed key string passed to encodeAES, or
     * "0" when no session is stored.
     */
    @Override
    public String getSessionId() {

        String sessionId = (String) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_SESSION_ID, "");
        if (TextUtils.isEmpty(sessionId)) {
            // "0" stands for no session, both before the first login and when the stored value is
            // empty.
            return "0";
        }
        return EncodeAndDecodeUtils.getInstance().encodeAES(sessionId, "YOUR_SESSION_AES_KEY");

    }

    /**
     * Returns the stored user id as a decimal string; with no login it is "0" from the 0L default.
     */
    @Override
    public String getUserId() {

        Long userId = (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, 0L);

        return String.valueOf(userId);

    }

    /**
     * Starts a password reset for a mail account. Only the address pattern is checked, and the
     * listener hears only the server result.
     */
    @Override
    public void resetEmailPwd(String mailRegular, final MSmartListener mSmartListener) {
        Util.notNull(mSmartListener, "resetEmailPwd listener");
        boolean isLegalEmail = RegularManager.checkMailRegular(mailRegular);
        if (!isLegalEmail) {
            mSmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        AsyncClient.post(Urls.command_reset_email_pwd, mUserRequest.getResetEmailPwd(mailRegular), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String info, BaseResult result) {

                mSmartListener.onComplete();

            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "reset email password failed : " + error.toString());
                mSmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Resets a phone account's password in two blocking steps in an AsyncTask: verify the SMS code
     * to get a reset id, then send the new password with that id. The result is reported from
     * onPostExecute.
     */
    @Override
    public void resetPhonePwd(final String mobile,
                              String msgCode,
                              final String passwordNew,
                              final MSmartListener mSmartListener) {
        Util.notNull(mSmartListener, "resetPhonePwd listener");
        boolean isLegalMobile = RegularManager.checkMobileNumber(mobile);
        boolean isLegalPw = RegularManager.checkPassword(passwordNew);
        // Code 1002 is given for a bad number, an empty code or a new password that fails
        // checkPassword, before the task starts.
        if (!isLegalMobile || TextUtils.isEmpty(msgCode) || !isLegalPw) {
            mSmartListener.onError(1002, Code.getCodeMessage(1002));
            return;
        }
        new AsyncTask<String, Integer, MSmartError>() {
            MSmartError mSmartError = null;
            // Filled only by the verify step; if verification fails it stays null and that null is
            // what the reset request is built with.
            String resetId = null;

            @Override
            protected MSmartError doInBackground(String... params) {
                SyncClient.post(Urls.command_reset_mobile_verify, mUserRequest.getMobileVerify(mobile, msgCode), new BaseJsonHttpResponseHandler<ResetMobilePwdVerify>(new TypeToken<BaseResult<ResetMobilePwdVerify>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String info, BaseResult<ResetMobilePwdVerify> result) {

                        // The reset id is the link between the two requests, so the second request
                        // must be built after this call returns.
                        resetId = result.getResult().getResetId();

                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "reset mobile verify : " + error.toString());
                        mSmartError = error;
                    }
                });
                SyncClient.post(Urls.command_reset_mobile_pwd, mUserRequest.getResetMobilePwd(mobile, resetId, passwordNew), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String info, BaseResult result) {
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "reset mobile password failed : " + error.toString());
                        mSmartError = error;
                    }
                }, mSmartError);
                // Errors from either step stay in mSmartError, since neither success callback
                // clears it, and the listener gets onError.
                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {
                if (error == null) {
                    mSmartListener.onComplete();
                } else {
                    mSmartListener.onError(error.getErrorCode(), error.getErrorMsg());
                }
            }
        }.execute();
    }

    /**
     * Changes the password of the logged-in account on the server. Both passwords must pass
     * checkPassword, and an identical pair is rejected locally.
     */
    @Override
    public void modifyPassword(String passwordOld, String passwordNew, final MSmartListener mSmartListener) {
        Util.notNull(mSmartListener, "modifyPassword listener");
        boolean isLegalOldPw = RegularManager.checkPassword(passwordOld);
        boolean isLegalNewPw = RegularManager.checkPassword(passwordNew);
        // Example: old "abc123" and new "abc123", both valid, pass this test and are then caught
        // as equal with code 3105. A bad old or new password gives 1002 first.
        if (!isLegalOldPw || !isLegalNewPw) {

            mSmartListener.onError(1002, Code.getCodeMessage(1002));
            return;

        } else if (passwordOld.equals(passwordNew)) {
            mSmartListener.onError(3105, Code.getCodeMessage(3105));
            return;

        }
        AsyncClient.post(Urls.command_modify_password, mUserRequest.modifyPassword(passwordOld, passwordNew), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
        }.getType()) {
            @Override
            public void onSuccess(String info, BaseResult result) {

                mSmartListener.onComplete();

            }

            @Override
            public void onFailure(MSmartError error) {
                LogUtils.e(TAG, "modifyPassword failed : " + error.toString());
                mSmartListener.onError(error.getErrorCode(), error.getErrorMsg());
            }
        });
    }

    /**
     * Looks up a user by phone or mail and returns the server record as a map built by
     * Util.convertUserInfoGetResultToMap.
     */
    @Override
    public void searchUserByAccount(String account, final MSmartMapListener SmartListener) {
        Util.notNull(SmartListener, "searchUserByAccount listener");
        boolean isLegalAccount = RegularManager.checkMobileNumber(account) || RegularManager.checkMailRegular(account);
        if (!isLegalAccount) {
            LogUtils.e(TAG, "search user by account failed: params is invalid");
            // A malformed account gives code 3106 here, not the 1002 used by the other validators.
            SmartListener.onError(3106, Code.getCodeMessage(3106));

            return;
        }

        AsyncClient.post(Urls.command_get_userinfo_by_account, mUserRequest.searchUserByAccount(account),
                new BaseJsonHttpResponseHandler<UserInfoGetResult>(new TypeToken<BaseResult<UserInfoGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String info, BaseResult<UserInfoGetResult> result) {

                        UserInfoGetResult userInfoGetResult = result.getResult();
                        // The whole result object is converted; fields it lacks are up to Util's
                        // conversion.
                        SmartListener.onComplete(Util.convertUserInfoGetResultToMap(userInfoGetResult));
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "search user by account failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());

                        SmartListener.onError(error.getErrorCode(), error.getErrorMsg());

                    }
                });


    }

    /**
     * Changes the account's phone number. The number pattern and a non-empty verify code are
     * checked; the password is sent without any local check.
     */
    @Override
    public void modifyUserMobile(String password, String mobile, String verifyCode, final MSmartListener listener) {
        Util.notNull(listener, "modifyUserMobile listener");
        boolean isLegalMobile = RegularManager.checkMobileNumber(mobile);

        if (!isLegalMobile || TextUtils.isEmpty(verifyCode)) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;

        }
        AsyncClient.post(Urls.command_user_mobile_modify, mUserRequest.modifyMobile(password, mobile, verifyCode),
                new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String info, BaseResult<Void> result) {

                        LogUtils.i(TAG, "modifyUserMobile success! ");

                        // Only the server is updated; no stored user value or local user row is
                        // changed here.
                        listener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        LogUtils.e(TAG, "modifyUserMobile failed : code = " + error.getErrorCode() + " | msg= " + error.getErrorMsg());
                        listener.onError(error.getErrorCode(), error.getErrorMsg());


                    }
                });
    }


    /**
     * Logs in with a QQ access token and open id, passing 41 and the channel id as the fourth and
     * fifth arguments of thirdLogin. On success it stores the session, syncs data, starts the
     * managers and returns a map of the tokens and login result.
     */
    @Override
    public void loginQQ(String accessToken, String openId, String chanelId, String nickName, final MSmartMapListener listener) {

        Util.notNull(listener, "loginQQ listener");
        boolean isLegalToken = !TextUtils.isEmpty(accessToken);
        boolean isLegalId = !TextUtils.isEmpty(openId);

        // Only the token and open id are required; nickname and channel id may be empty.
        if (!isLegalToken || !isLegalId) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;
            ThirdLoginResult thirdLoginResult = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                // The nickname argument is the caller's; the stored nickname below comes from the
                // server result, not from this argument.
                SyncClient.post(Urls.command_user_third_login, mUserRequest.thirdLogin(accessToken, openId, nickName, 41, chanelId),
                        new BaseJsonHttpResponseHandler<ThirdLoginResult>(new TypeToken<BaseResult<ThirdLoginResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String info, BaseResult<ThirdLoginResult> result) {

                                thirdLoginResult = result.getResult();
                                String sessionId = thirdLoginResult.getSessionId();// 单点登录标识
                                String dataKey = thirdLoginResult.getAccessToken();// sst访问key
                                String nickName = thirdLoginResult.getNickName();


                                // decode dataKey
                                dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);


                                initSessionId(sessionId);

                                // The user row and the account row use the server's email as the
                                // account, because this login has no typed account.
                                DataUser dataUser = new DataUser(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), thirdLoginResult.getNickName());
                                boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());
                                LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + isSuccess);
                                //插入新账号及密码至数据库
                                DataAccount dataAccount = new DataAccount(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), DEFAULT_PASSWORD);
                                // DEFAULT_PASSWORD fills the password column for this account row.
                                DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);

                            }

                            @Override
                            public void onFailure(MSmartError error) {

                                mSmartError = error;

                            }
                        });

                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {

                    initSDK();

                    // thirdLoginResult is non-null here because a null error means the success
                    // callback ran and assigned it.
                    listener.onComplete(Util.convertThirdLoginToMap(accessToken, openId, thirdLoginResult));

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();

    }

    /**
     * QQ login that also sends a push token and appInfo map, using thirdLoginWithAppInfo with 41.
     * The result map comes from Util.convertThirdLoginAppInfoToMap; otherwise the flow matches
     * loginQQ.
     */
    @Override
    public void loginQQWithAppInfo(String accessToken, String openId, String pushToken, String nickname, Map<String, String> appInfo, final MSmartMapListener listener) {

        Util.notNull(listener, "loginQQWithAppInfo listener");
        boolean isLegalToken = !TextUtils.isEmpty(accessToken);
        boolean isLegalId = !TextUtils.isEmpty(openId);

        if (!isLegalToken || !isLegalId) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;
            ThirdLoginAppInfoResult thirdLoginResult = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                // Same endpoint as loginQQ; only the builder and result type differ, so the stored
                // values are the same.
                SyncClient.post(Urls.command_user_third_login, mUserRequest.thirdLoginWithAppInfo(accessToken, openId, nickname, 41, pushToken, appInfo),
                        new BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult>(new TypeToken<BaseResult<ThirdLoginAppInfoResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String info, BaseResult<ThirdLoginAppInfoResult> result) {

                                thirdLoginResult = result.getResult();
                                String sessionId = thirdLoginResult.getSessionId();// 单点登录标识
                                String dataKey = thirdLoginResult.getAccessToken();// sst访问key
                                String nickName = thirdLoginResult.getNickName();


                                // decode dataKey
                                dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);


                                initSessionId(sessionId);

                                DataUser dataUser = new DataUser(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), thirdLoginResult.getNickName());
                                boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());
                                LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + isSuccess);
                                //插入新账号及密码至数据库
                                DataAccount dataAccount = new DataAccount(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), DEFAULT_PASSWORD);
                                DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);

                            }

                            @Override
                            public void onFailure(MSmartError error) {

                                mSmartError = error;

                            }
                        });

                // As in every login path, the data sync runs only after the login callback left no
                // error.
                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {

                    initSDK();

                    // The map combines the caller's access token and open id with the server's
                    // login result.
                    listener.onComplete(Util.convertThirdLoginAppInfoToMap(accessToken, openId, thirdLoginResult));

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();

    }

    /**
     * Logs in with a WeChat access token and open id, passing 4 and the push token as the fourth
     * and fifth arguments of thirdLogin. Storage, sync and the result map follow loginQQ.
     */
    @Override
    public void loginWeChat(String accessToken, String openId, String pushToken, String nickname, final MSmartMapListener listener) {

        Util.notNull(listener, "loginWeChat listener");


        boolean isLegalToken = !TextUtils.isEmpty(accessToken);
        boolean isLegalId = !TextUtils.isEmpty(openId);

        if (!isLegalToken || !isLegalId) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;
            ThirdLoginResult thirdLoginResult = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                // Apart from the 4 in place of 41 and the last argument, this request matches the
                // QQ login.
                SyncClient.post(Urls.command_user_third_login, mUserRequest.thirdLogin(accessToken, openId, nickname, 4, pushToken),
                        new BaseJsonHttpResponseHandler<ThirdLoginResult>(new TypeToken<BaseResult<ThirdLoginResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String info, BaseResult<ThirdLoginResult> result) {


                                thirdLoginResult = result.getResult();
                                String sessionId = thirdLoginResult.getSessionId();// 单点登录标识
                                String dataKey = thirdLoginResult.getAccessToken();// sst访问key
                                String nickName = thirdLoginResult.getNickName();


                                // decode dataKey
                                dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);


                                initSessionId(sessionId);

                                DataUser dataUser = new DataUser(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), thirdLoginResult.getNickName());
                                boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());
                                LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + isSuccess);
                                //插入新账号及密码至数据库
                                DataAccount dataAccount = new DataAccount(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), DEFAULT_PASSWORD);
                                DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);

                            }

                            @Override
                            public void onFailure(MSmartError error) {

                                mSmartError = error;

                            }
                        });

                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {

                    initSDK();

                    listener.onComplete(Util.convertThirdLoginToMap(accessToken, openId, thirdLoginResult));

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();

    }

    /**
     * WeChat login with push token and appInfo map through thirdLoginWithAppInfo with 4; the
     * result map comes from Util.convertThirdLoginAppInfoToMap.
     */
    @Override
    public void loginWeChatWithAppInfo(String accessToken, String openId, String pushToken, String nickname, Map<String, String> appInfo, final MSmartMapListener listener) {

        Util.notNull(listener, "loginWeChatWithAppInfo listener");
        boolean isLegalToken = !TextUtils.isEmpty(accessToken);
        boolean isLegalId = !TextUtils.isEmpty(openId);

        if (!isLegalToken || !isLegalId) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;
            ThirdLoginAppInfoResult thirdLoginResult = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                SyncClient.post(Urls.command_user_third_login, mUserRequest.thirdLoginWithAppInfo(accessToken, openId, nickname, 4, pushToken, appInfo),
                        new BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult>(new TypeToken<BaseResult<ThirdLoginAppInfoResult>>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String info, BaseResult<ThirdLoginAppInfoResult> result) {


                                thirdLoginResult = result.getResult();
                                String sessionId = thirdLoginResult.getSessionId();// 单点登录标识
                                String dataKey = thirdLoginResult.getAccessToken();// sst访问key
                                String nickName = thirdLoginResult.getNickName();


                                // decode dataKey
                                dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(dataKey, mSDK.getAppKey());

                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, sessionId);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dataKey);
                                SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, nickName);


                                initSessionId(sessionId);

                                DataUser dataUser = new DataUser(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), thirdLoginResult.getNickName());
                                boolean isSuccess = getUserDB().insertUser(dataUser.getUserEntity());
                                LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + isSuccess);
                                //插入新账号及密码至数据库
                                DataAccount dataAccount = new DataAccount(thirdLoginResult.getUserId(), thirdLoginResult.getEmail(), DEFAULT_PASSWORD);
                                DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);

                            }

                            @Override
                            public void onFailure(MSmartError error) {

                                mSmartError = error;

                            }
                        });

                // A failed sync turns a successful WeChat login into onError, and initSDK is
                // skipped.
                if (mSmartError == null) {
                    mSmartError = updateData();
                }

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {

                if (error == null) {

                    initSDK();

                    // Reported only after initSDK has started the managers.
                    listener.onComplete(Util.convertThirdLoginAppInfoToMap(accessToken, openId, thirdLoginResult));

                } else {

                    listener.onError(error.getErrorCode(), error.getErrorMsg());

                }
            }
        }.execute();

    }

    /**
     * Refreshes the server session in a background task. The stored session id, the SstInitFactory
     * session and local tables are not changed whatever the outcome.
     */
    @Override
    public void updateUserSession(final MSmartListener listener) {

        Util.notNull(listener, "updateUserSession");

        new AsyncTask<Void, Void, MSmartError>() {
            MSmartError mSmartError = null;

            @Override
            protected MSmartError doInBackground(Void... params) {

                SyncClient.post(Urls.command_user_session_update, mUserRequest.updateUserSession(), new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String info, BaseResult<Void> result) {

                        LogUtils.d(TAG, "updateUserSession success");
                    }

                    @Override
                    public void onFailure(MSmartError error) {
                        mSmartError = error;
                        LogUtils.d(TAG, "updateUserSession faild , errorCode = " + error.getErrorCode() + ", errorMessage = " + error.getErrorMsg());
                    }
                });


                // Returns the callback's error, or null after success, which onPostExecute turns
                // into onComplete.
                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError error) {
                if (error == null) {
                    listener.onComplete();
                } else {
                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                }

            }
        }.execute();

    }

    /**
     * Asks the server for update info for an app code and version and returns each entry as a map.
     * The listener is not null-checked, so a null listener fails when a result is delivered.
     */
    @Override
    public void queryAppUpdateInfo(String appCode, String appVersion, final MSmartListListener listener) {

        // Only the app code is required; an empty version is passed through to the request.
        if (TextUtils.isEmpty(appCode)) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        AsyncClient.post(Urls.command_app_update_check,
                new DeviceRequest().appCheckUpdate(appCode, appVersion),
                new BaseJsonHttpResponseHandler<AppUpdateCheckResult>(new TypeToken<BaseResult<AppUpdateCheckResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String info, BaseResult<AppUpdateCheckResult> result) {

                        // Each container becomes one map in server order, and an empty server list
                        // gives an empty list to onComplete.
                        List<AppUpdateCheckResult.Container> resultList = result.getResult().getList();

                        List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();

                        for (AppUpdateCheckResult.Container container : resultList) {
                            map.add(Util.convertAppUpdateInfoToMap(container));
                        }

                        listener.onComplete(map);

                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        LogUtils.e(TAG, "query app update info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });

    }

    @Override
    public void queryThirdPluginUpdateInfo(String thirdpartyAccount, final MSmartListListener listener) {

    }

    /**
     * Fetches app info for an OS type and app version and returns it as one map. The other three
     * values are sent as given, even if empty.
     */
    @Override
    public void getAppInfo(String mobileOsType, String appVersion, String appCode, String versionCode, String deviceModel, final MSmartMapListener listener) {

        // Both the OS type and the app version must be non-empty, or 1002 is reported with no
        // request.
        if (TextUtils.isEmpty(mobileOsType) || TextUtils.isEmpty(appVersion)) {

            listener.onError(1002, Code.getCodeMessage(1002));

            return;
        }

        AsyncClient.post(Urls.command_app_info_get,
                new DeviceRequest().appInfoGet(mobileOsType, appVersion, appCode, versionCode, deviceModel),
                new BaseJsonHttpResponseHandler<AppInfoGetResult>(new TypeToken<BaseResult<AppInfoGetResult>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(String info, BaseResult<AppInfoGetResult> result) {

                        AppInfoGetResult appInfoGetResult = result.getResult();

                        listener.onComplete(Util.convertAppInfoToMap(appInfoGetResult));

                    }

                    @Override
                    public void onFailure(MSmartError error) {

                        LogUtils.e(TAG, "get app info failed : errorCode = " + error.getErrorCode() + ", errorMsg = " + error.getErrorMsg());

                        listener.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });

    }

    @Override
    public void queryAppUpdateInfo(MSmartMapListener listener) {

    }

    /**
     * Starts SDK services after a successful login and sync: Wi-Fi connectivity, network
     * monitoring, broadcast scanning, then the device, transport, family, plugin, server and
     * coupon manager proxies in that order. It runs from onPostExecute, on the main thread.
     */
    private void initSDK() {

        // The connectivity manager is created only once; later logins reuse the existing instance.
        if (WifiConnectivityManager.getInstance() == null)
            WifiConnectivityManager.create(mContext);
        // 开启网络状态监听
        NetworkMonitor.getInstance().startMonitoring(mContext);

        // Scanning starts after network monitoring and before any manager proxy is initialized.
        BroadcastManager.getInstance().startScan();

        // initialize managers
        ((MSmartDeviceManagerProxy) mSDK.getDeviceManager()).initialize();

        ((MSmartTransportManagerProxy) mSDK.getTransportManager()).create();

        ((MSmartFamilyManagerProxy) mSDK.getFamilyManager()).initialize();

        ((MSmartPluginManagerProxy) mSDK.getPluginManager()).initialize();

        ((MSmartServerManagerProxy) mSDK.getServerManager()).initialize();

        ((MSmartCouponManagerProxy) mSDK.getCouponManager()).initialize();

        LogUtils.d(TAG, " initialize manager success");

    }

    /**
     * Only the transport proxy is released on logout; the other managers and the stored session
     * values are left as they are.
     */
    private void releaseFamilyTransportManager() {

        ((MSmartTransportManagerProxy) mSDK.getTransportManager()).release();

    }


    /**
     * Each DB accessor asks DBManager's singleton on every call instead of caching the table
     * interface in a field.
     */
    private IUserDB getUserDB() {
        return DBManager.getInstance().getUserDB();
    }

    private IFamilyDB getFamilyDB() {
        return DBManager.getInstance().getFamilyDB();
    }

    private IDeviceDB getDeviceDB() {
        return DBManager.getInstance().getDeviceDB();
    }

    private IManagerDB getManagerDB() {
        return DBManager.getInstance().getManagerDB();
    }


    private IManagerDeviceDB getManagerDeviceDB() {
        return DBManager.getInstance().getManagerDeviceDB();
    }

}
