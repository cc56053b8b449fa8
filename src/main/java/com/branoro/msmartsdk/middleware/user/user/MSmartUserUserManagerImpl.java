/*
 * Implements the SDK's user-account operations: registration, several login variants, verification
 * codes, password and mobile changes, logout, session and user-id lookup, and app or plugin update
 * queries. Most simple operations check their input locally, report code 1002 through the listener
 * without sending anything when it fails, and otherwise send one asynchronous post whose handler
 * forwards the outcome. Each login variant runs an AsyncTask. Its doInBackground makes synchronous
 * posts, stores the session id, user id and a derived data key in shared preferences, and writes
 * user and account rows. It then calls updateData to refresh device types, the user's devices and
 * the users they are shared with. Back on the UI thread, onPostExecute calls initSDK to start
 * networking and the other managers before the listener hears of success.
 */
package com.branoro.msmartsdk.middleware.user.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.content.UserDevice;
import com.branoro.msmartsdk.common.content.manager.DBManager;
import com.branoro.msmartsdk.common.content.manager.IDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserDB;
import com.branoro.msmartsdk.common.content.manager.IUserDeviceDB;
import com.branoro.msmartsdk.common.content.manager.IUserFriendDB;
import com.branoro.msmartsdk.common.datas.DataAccount;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataType;
import com.branoro.msmartsdk.common.datas.DataUser;
import com.branoro.msmartsdk.common.datas.DataUserDevice;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.DeviceRequest;
import com.branoro.msmartsdk.common.net.http.SyncClient;
import com.branoro.msmartsdk.common.net.http.UserRequest;
import com.branoro.msmartsdk.common.net.http.models.AppInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.AppUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceTypeListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ApplianceUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.LoginIdResult;
import com.branoro.msmartsdk.common.net.http.models.ResetMobilePwdVerify;
import com.branoro.msmartsdk.common.net.http.models.ShareUserListGetResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginAppInfoResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdLoginResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdPluginUpdateCheckResult;
import com.branoro.msmartsdk.common.net.http.models.UserInfoGetResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginAppInfoResult;
import com.branoro.msmartsdk.common.net.http.models.UserLoginResult;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.secsmarts.sst.SstInitFactory;
import com.branoro.msmartsdk.common.utils.Const;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;
import com.branoro.msmartsdk.common.utils.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.middleware.proxy.MSmartB2bManagerProxy;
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

/**
 * MSmartUserUserManager 接口实现类
 */
public class MSmartUserUserManagerImpl implements MSmartUserManager {

    private final int SINGLE_TYPE = 0x01;

    /**
     * Log tag shared by every LogUtils call in this class, except the one in the no-argument
     * queryAppUpdateInfo, which logs under its own tag.
     */
    private static final String TAG = "MSmartUserUserManagerImpl";
    // 普通密码
    public static final String DEFAULT_PASSWORD = "123456";
    /**
     * The SDK singleton is read once, when the instance is created. It supplies the application
     * context, the app key used to derive the data key, and the manager proxies that initSDK
     * starts.
     */
    private MSmartSDK mSDK = MSmartSDK.getInstance();
    /**
     * Application context taken from the SDK. Every shared-preferences read and write in this
     * class goes through it.
     */
    private Context mContext;
    /**
     * Builds the request bodies for user endpoints. Device and app endpoints use a fresh
     * DeviceRequest instead.
     */
    private UserRequest mUserRequest;

    /**
     * Error slot shared by updateData and the HTTP callbacks it registers. It is reset to null at
     * the start of each updateData run, and its value after each step decides whether the next
     * step runs.
     */
    private MSmartError mError = null;
    /**
     * Replaced with a fresh one-count latch on every updateData call. The background thread waits
     * on it until the device-type request, which is posted on the main thread, reports success or
     * failure.
     */
    private CountDownLatch latch;
    /**
     * Handler bound to the main looper. updateData uses it to send its first request from the main
     * thread while the calling background thread blocks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Construction does all its setup at once. It must happen after the SDK has an application
     * context, otherwise initialize throws.
     */
    public MSmartUserUserManagerImpl() {
        initialize();
    }

    /**
     * Fails fast with a NullPointerException when the SDK has no application context. Otherwise
     * every later preferences call would receive a null context.
     */
    private void initialize() {
        mContext = mSDK.getAppContext();
        if (mContext == null) {
            throw new NullPointerException("SDK is not initialized!");
        }

        mUserRequest = new UserRequest();
    }

    /**
     * 使用账号注册
     *
     * @param account      邮箱或手机号
     * @param passwordNew  设置密码
     * @param nicknameNew  设置昵称
     * @param accessToken  第三方令牌
     * @param msmartlistener 注册结果监听器
     */
    @Override
    public void registerSDKWithAccount(String account, String passwordNew, String nicknameNew, String accessToken,
                                       MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "registerSDKWithAccount listener");
        // The non-short-circuit | runs both format checks. The value is true when the account
        // looks like either a mobile number or an email address.
        boolean isPhoneOrMail = RegularManager.checkMobileNumber(account) | RegularManager.checkMailRegular(account);
        // Any one failing check rejects the call without a request. For example, account "abc",
        // which is neither phone nor mail, goes straight to onError(1002); so does a valid account
        // with an empty accessToken.
        if (!RegularManager.checkPassword(passwordNew) || (!isPhoneOrMail) || TextUtils.isEmpty(accessToken)) {
            // The message for 1002 comes from Code, so the listener gets the same code-and-text
            // pair that server errors use.
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The asynchronous post returns at once. The listener is called later from the
            // handler, never from inside this method after validation passes.
            AsyncClient.post(Urls.command_register_mobile_midea,
                    mUserRequest.getUserMobileRegisterMidea(account, passwordNew, nicknameNew, accessToken),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        // A successful response carries no result payload, so completion is the
                        // only signal passed on.
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            msmartlistener.onComplete();
                        }

                        // The server or transport error code and message are handed to the caller
                        // unchanged.
                        @Override
                        public void onFailure(MSmartError err) {
                            msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());
                        }

                    });

        }
    }

    /**
     * 使用账号登录Midea
     *
     * @param account      邮箱或手机号
     * @param authorizationCode  密码
     * @param accessToken  第三方令牌
     * @param msmartlistener 登录结果监听器
     */
    @Override
    public void loginSDKWithAccount(final String account, final String authorizationCode, final String accessToken,
                                    final MSmartListener msmartlistener) {

        // Null-checking the listener first means the validation failure below can always report
        // through it.
        Util.notNull(msmartlistener, "loginSDKWithAccount listener");
        boolean isPhoneOrMail = RegularManager.checkMobileNumber(account) | RegularManager.checkMailRegular(account);
        // Only the account format and the token are checked here. authorizationCode is not
        // validated and is not sent in the request; it is only stored in the local account row on
        // success.
        if ((!isPhoneOrMail) || TextUtils.isEmpty(accessToken)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The network steps and the database writes run off the UI thread. onPostExecute
            // brings the result back to the UI thread for initSDK and the listener.
            new AsyncTask<Void, Void, MSmartError>() {

                // Carries a failure out of the HTTP callback into doInBackground's return value.
                // Null means every step so far has succeeded.
                MSmartError mSmartError = null;

                @Override
                protected MSmartError doInBackground(Void... params) {
                    // The check of mSmartError right after this call relies on the synchronous
                    // client having run the handler by the time post returns.
                    SyncClient.post(Urls.command_login_midea,
                            mUserRequest.getUserLoginMidea(account, accessToken),
                            new BaseJsonHttpResponseHandler<UserLoginResult>(new TypeToken<BaseResult<UserLoginResult>>() {
                            }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<UserLoginResult> response) {
                                    UserLoginResult userLoginResult = response.getResult();
                                    // The data key is derived by running daesWithKey on the
                                    // returned access token with the SDK's app key. Only this
                                    // derived value is stored, not the raw token.
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(userLoginResult.getAccessToken(), mSDK.getAppKey());
                                    // Session id, user id and data key are written before any
                                    // database work. Later requests, including those in
                                    // updateData, can then read them from preferences.
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, userLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, userLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);

                                    // The user row is keyed by the server's user id. The account
                                    // the caller typed becomes the row's account value, paired
                                    // with the nickname from the response.
                                    DataUser dataUser = new DataUser(
                                            userLoginResult.getUserId(),
                                            account,
                                            userLoginResult.getNickname());
                                    // The insert runs inside the log call, so its return value is
                                    // only logged; a failed insert does not stop the login.
                                    LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // Pairs the server user id with the typed account and the
                                    // authorizationCode exactly as received.
                                    DataAccount account1 = new DataAccount(userLoginResult.getUserId(), account, authorizationCode);
                                    DBManager.getInstance().getAccountDB().insertDataAccount(account1);
                                    // Hands the new session id to SstInitFactory so that its later
                                    // work sees the session from this login.
                                    initSessionId(userLoginResult.getSessionId());
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    // Recording the error here makes the branch below skip
                                    // updateData and return this error.
                                    mSmartError = err;
                                }
                            });

                    // Device data is refreshed only once the login itself has succeeded. A refresh
                    // failure is then returned in place of the null success value.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    // initSDK runs before onComplete, so the device, transport, family and other
                    // managers are started by the time the caller is told the login succeeded.
                    if (msa == null) {
                        initSDK();
                        msmartlistener.onComplete();
                    } else {
                        // Login and refresh failures reach the caller the same way, as code and
                        // message from the returned MSmartError.
                        msmartlistener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();
        }

    }

    /**
     * 使用账号登录
     *
     * @param account 邮箱或手机号
     * @param authorizationCode  密码
     * @param msmartlistener  登录结果监听器
     */
    @Override
    public void loginWithAccount(final String account, final String authorizationCode, final MSmartListener msmartlistener) {
        // Unlike loginSDKWithAccount, this variant also requires the password to pass
        // checkPassword before anything is sent.
        Util.notNull(msmartlistener, "loginWithAccount listener");
        // Rejects when the account is neither an email nor a mobile number, or when the password
        // fails its format check; either case answers 1002 without a request.
        if ((!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account))
                || !RegularManager.checkPassword(authorizationCode)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Runs two synchronous posts in order, first the login id and then the login, followed
            // by the device refresh, all on the background thread.
            new AsyncTask<Void, Void, MSmartError>() {
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {
                    // Fetches a login id for the account and stores it under SP_KEY_LOGIN_ID. The
                    // login request below is built afterwards, so it can read the stored id.
                    SyncClient.post(Urls.command_get_login_id,mUserRequest.getLoginId(account), new BaseJsonHttpResponseHandler<LoginIdResult>
                            (new TypeToken<BaseResult<LoginIdResult>>() {
                            }.getType()){
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<LoginIdResult> response) {
                            // Overwrites any login id stored by an earlier login.
                            SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_LOGIN_ID, response.getResult().getLoginId());
                        }

                        @Override
                        public void onFailure(MSmartError error) {
                            // The login post below still runs after this failure. If that post
                            // succeeds, this error stays set, so updateData is skipped and the
                            // task reports this error.
                            mSmartError = error;
                        }
                    });
                    // The password-bearing login request. Its success handler stores the same
                    // three preference values and database rows as loginSDKWithAccount.
                    SyncClient.post(Urls.command_login,
                            mUserRequest.getUserLogin(account, authorizationCode),
                            new BaseJsonHttpResponseHandler<UserLoginResult>(
                                    new TypeToken<BaseResult<UserLoginResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<UserLoginResult> response) {
                                    UserLoginResult userLoginResult = response.getResult();
                                    // Same data-key derivation as the other logins: daesWithKey
                                    // over the response's access token with the app key.
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(userLoginResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, userLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, userLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);

                                    DataUser dataUser = new DataUser(
                                            userLoginResult.getUserId(),
                                            account,
                                            userLoginResult.getNickname());
                                    // The log message differs from the third-party variants, but
                                    // the insert itself is the same user-row write.
                                    LogUtils.d(TAG, "美居手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    DataAccount account1 = new DataAccount(userLoginResult.getUserId(), account, authorizationCode);
                                    DBManager.getInstance().getAccountDB().insertDataAccount(account1);
                                    // The session id from this response replaces whatever
                                    // SstInitFactory held from a previous login.
                                    initSessionId(userLoginResult.getSessionId());
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    // A login failure replaces any error from the login-id step,
                                    // so the caller sees the error of the later request.
                                    mSmartError = err;
                                }
                            },mSmartError);

                    // Runs the device refresh only when neither post reported an error.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if(msa == null){
                        // Starts the managers only on the success path; a failed login leaves them
                        // as they were.
                        initSDK();
                        msmartlistener.onComplete();
                    }else{
                        msmartlistener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();

        }

    }

    /**
     * 使用账号登录
     *
     * @param account 邮箱或手机号
     * @param authorizationCode  密码
     * @param pushToken  推送TOKEN
     * @param msmartlistener  登录结果监听器
     */
    @Override
    public void loginWithMideaAccount(String account, String authorizationCode, String pushToken, MSmartListener msmartlistener) {
        // Passes null for md5Pwd and delegates to the five-argument overload, so both entry points
        // share one validation and login flow.
        loginWithMideaAccount(account, authorizationCode, null, pushToken, msmartlistener);
    }

    /**
     * 使用账号登录
     *
     * @param account 邮箱或手机号
     * @param authorizationCode  密码
     * @param pushToken  推送TOKEN
     * @param msmartlistener  登录结果监听器
     */
    @Override
    public void loginWithMideaAccount(String account, final String authorizationCode, final String md5Pwd, final String pushToken, final MSmartListener msmartlistener) {
        // Checks only that the password is non-empty, not its format as loginWithAccount does, so
        // callers can pass codes that checkPassword would reject.
        Util.notNull(msmartlistener, "loginWithMideaAccount listener");
        // For example, a valid mobile number with an empty authorizationCode gives onError(1002)
        // and no request is made.
        if ((!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account))
                || TextUtils.isEmpty(authorizationCode)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            new AsyncTask<Void, Void, MSmartError>() {
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {
                    // Same login-id pre-step as loginWithAccount, stored under SP_KEY_LOGIN_ID
                    // before the login request is built.
                    SyncClient.post(Urls.command_get_login_id,
                            mUserRequest.getLoginId(account),
                            new BaseJsonHttpResponseHandler<LoginIdResult>(
                                    new TypeToken<BaseResult<LoginIdResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<LoginIdResult> response) {
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_LOGIN_ID, response.getResult().getLoginId());
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            });
                    // Adds md5Pwd (possibly null when reached through the four-argument overload)
                    // and the push token to the login body.
                    SyncClient.post(Urls.command_login,
                            mUserRequest.getUserLoginWithPushToken(account, authorizationCode, md5Pwd, pushToken),
                            new BaseJsonHttpResponseHandler<UserLoginResult>(
                                    new TypeToken<BaseResult<UserLoginResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<UserLoginResult> response) {
                                    UserLoginResult userLoginResult = response.getResult();
                                    // The stored data key comes from the response token, not from
                                    // any of the caller's inputs.
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(userLoginResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, userLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, userLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);

                                    DataUser dataUser = new DataUser(
                                            userLoginResult.getUserId(),
                                            account,
                                            userLoginResult.getNickname());
                                    LogUtils.d(TAG, "美居手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // The account row keeps the caller's authorizationCode, not
                                    // md5Pwd.
                                    DataAccount account1 = new DataAccount(userLoginResult.getUserId(), account, authorizationCode);
                                    DBManager.getInstance().getAccountDB().insertDataAccount(account1);
                                    initSessionId(userLoginResult.getSessionId());
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            }, mSmartError);
                    // The refresh is skipped if either the login-id or the login post failed.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        // Managers are started on the UI thread in onPostExecute, after the
                        // background work has finished.
                        initSDK();
                        msmartlistener.onComplete();
                    } else {
                        msmartlistener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }
            }.execute();
        }
    }

    /**
     * 使用账号登录
     *
     * @param account 邮箱或手机号
     * @param password  密码
     * @param pushToken  推送TOKEN
     * @param appInfoMap  应用信息
     * @param msmartMapListener  登录结果监听器
     */
    @Override
    public void loginWithAccountAndAppInfo(final String account, String password, final String pushToken,
                                           final Map<String, String> appInfoMap, final MSmartMapListener msmartMapListener) {
        // Delegates with md5Pwd set to null. The password argument becomes the authorizationCode
        // of the full overload.
        loginWithAccountAndAppInfo(account, password, null, pushToken, appInfoMap, msmartMapListener);
    }

    /**
     * 使用账号登录
     *
     * @param account 邮箱或手机号
     * @param authorizationCode  密码
     * @param pushToken  推送TOKEN
     * @param appInfoMap  应用信息
     * @param msmartMapListener  登录结果监听器
     */
    @Override
    public void loginWithAccountAndAppInfo(final String account, final String authorizationCode, final String md5Pwd, final String pushToken,
                                           final Map<String, String> appInfoMap, final MSmartMapListener msmartMapListener) {

        // The null check is on the map listener; this flow reports success with a result map
        // instead of a bare completion.
        Util.notNull(msmartMapListener, "loginWithAccountAndAppInfo listener");

        // Because && binds tighter than ||, this reads as "neither email nor mobile" OR "empty
        // code", the same rule the other login overloads use.
        if ((!RegularManager.checkMailRegular(account) && !RegularManager.checkMobileNumber(account)
                || TextUtils.isEmpty(authorizationCode))) {
            msmartMapListener.onError(1002, Code.getCodeMessage(1002));
        } else {

            // Keeps the parsed login result as a task field so onPostExecute can turn it into the
            // listener's map after the background work ends.
            new AsyncTask<Void, Void, MSmartError>() {
                UserLoginAppInfoResult userLoginAppInfoResult = null;
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {
                    // Login-id pre-step, as in the other account logins.
                    SyncClient.post(Urls.command_get_login_id,
                            mUserRequest.getLoginId(account),
                            new BaseJsonHttpResponseHandler<LoginIdResult>(
                                    new TypeToken<BaseResult<LoginIdResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<LoginIdResult> response) {
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_LOGIN_ID, response.getResult().getLoginId());
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            });
                    // The login body also carries the caller's app-info map, and the response is
                    // parsed as UserLoginAppInfoResult rather than UserLoginResult.
                    SyncClient.post(Urls.command_login,
                            mUserRequest.getUserLoginWithAppInfo(account, authorizationCode, md5Pwd, pushToken, appInfoMap),
                            new BaseJsonHttpResponseHandler<UserLoginAppInfoResult>(
                                    new TypeToken<BaseResult<UserLoginAppInfoResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<UserLoginAppInfoResult> response) {
                                    // Assigned to the task field, not a local variable.
                                    // onPostExecute reads it when building the result map.
                                    userLoginAppInfoResult = response.getResult();
                                    // Data-key derivation matches every other login path:
                                    // daesWithKey(access token, app key).
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(userLoginAppInfoResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, userLoginAppInfoResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, userLoginAppInfoResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);

                                    DataUser dataUser = new DataUser(
                                            userLoginAppInfoResult.getUserId(),
                                            account,
                                            userLoginAppInfoResult.getNickname());
                                    LogUtils.d(TAG, "美居手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // Stores the authorizationCode exactly as passed, the same as
                                    // the other account logins.
                                    DataAccount account1 = new DataAccount(userLoginAppInfoResult.getUserId(), account, authorizationCode);
                                    DBManager.getInstance().getAccountDB().insertDataAccount(account1);
                                    initSessionId(userLoginAppInfoResult.getSessionId());
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            }, mSmartError);
                    // Refreshes devices only on a clean login, as in the other variants.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        initSDK();
                        // Converts the stored login result into the map handed to the caller. This
                        // runs only when msa is null, that is when the login succeeded and the
                        // field was filled.
                        msmartMapListener.onComplete(Util.convertLoginAppInfoToMap(userLoginAppInfoResult));
                    } else {
                        msmartMapListener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();
        }
    }

    /**
     * 获取验证码
     *
     * @param phoneNum 手机号
     * @param type     获取验证码的类型
     * @param msmartlistener 获取验证码结果监听器
     */
    @Override
    public void getVerifyCodeWithPhoneNum(String phoneNum, String type, final MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "getVerifyCodeWithPhoneNum listener");
        // Requires a mobile number and a non-empty type. type is passed to the request unchanged
        // and its meaning is not checked here.
        if (!RegularManager.checkMobileNumber(phoneNum) || TextUtils.isEmpty(type)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // A single asynchronous post; whether a code is actually sent is decided by the server
            // response that reaches the handler.
            AsyncClient.post(Urls.command_get_mobile_verify,
                    mUserRequest.getVerifyCode(phoneNum, type),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse,
                                              BaseResult<Void> response) {
                            // The response body carries nothing the caller needs, so success is
                            // reported as bare completion.
                            msmartlistener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());
                        }

                    });

        }
    }

    /**
     * 通过手机和验证码注册
     *
     * @param phoneNum 手机号
     * @param passwordNew  设置密码
     * @param verifyCode    验证码
     * @param nicknameNew  设置昵称
     * @param msmartlistener 注册结果监听器
     */
    @Override
    public void registerWithPhoneNum(String phoneNum, String passwordNew, String verifyCode, String nicknameNew,
                                     final MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "registerWithPhoneNum listener");
        // All three inputs are checked locally: mobile format, a non-empty code, and password
        // format. nicknameNew is not checked and may be empty.
        if (!RegularManager.checkMobileNumber(phoneNum) || TextUtils.isEmpty(verifyCode)
                || !RegularManager.checkPassword(passwordNew)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // The request carries the phone number, code, nickname and password. Success creates
            // no local session; the caller still has to log in.
            AsyncClient.post(Urls.command_register_mobile,
                    mUserRequest.getUserMobileRegister(phoneNum, verifyCode, nicknameNew, passwordNew),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse,
                                              BaseResult<Void> response) {
                            msmartlistener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            // Registration errors from the server are passed through unchanged.
                            msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());
                        }

                    });

        }
    }

    /**
     * 通过邮箱、昵称和密码注册
     *
     * @param email     邮箱
     * @param nickname    设置昵称
     * @param passwordNew    设置密码
     * @param msmartlistener 注册结果监听器
     */
    @Override
    public void registerWithEmail(String email, String passwordNew, String nickname, final MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "registerWithEmail listener");
        // Unlike phone registration, the email path requires a non-empty nickname as well as a
        // valid email and a valid password.
        if (!RegularManager.checkMailRegular(email) || !RegularManager.checkPassword(passwordNew)
                || TextUtils.isEmpty(nickname)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Note the argument order in getUserEmailRegister: email, nickname, then password,
            // which differs from this method's own parameter order.
            AsyncClient.post(Urls.command_register_email,
                    mUserRequest.getUserEmailRegister(email, nickname, passwordNew),
                    new BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse,
                                              BaseResult<Void> response) {
                            msmartlistener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            // The failure is logged with its full text before being forwarded.
                            LogUtils.e(TAG, "registerWithEmail failed : " + err.toString());
                            msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());
                        }

                    });

        }
    }

    /**
     * 登出
     *
     * @param msmartlistener 登出结果监听器
     */
    @Override
    public void logout(final MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "logout listener");

        // Logout needs no arguments beyond the stored session; the request body is built from the
        // current user state.
        AsyncClient.post(Urls.command_logout, mUserRequest.getUserLogout(), new
                BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                        // The transport manager is released before the caller is told, so no
                        // channel work continues after completion is reported.
                        releaseUserTransportManager();
                        msmartlistener.onComplete();
                    }

                    @Override
                    public void onFailure(MSmartError err) {
                        // Server failure is treated like success here: the transport is still
                        // released and the caller receives onComplete, not onError.
                        releaseUserTransportManager();
                        msmartlistener.onComplete();
                    }

                });

    }

    /**
     * 获取当前客户对象SessId
     *
     * @return String
     */
    @Override
    public String getSessionId() {
        // Reads the raw session id stored by the last login, with an empty string as the default.
        String sessionId = (String) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_SESSION_ID, "");
        // With no stored session, such as before any login, the method returns the literal "0"
        // rather than an encoded value.
        if (TextUtils.isEmpty(sessionId)) {
            return "0";
        }
        // A stored session id is returned only in encrypted form, produced by encodeAES with a
        // fixed key. The raw value never leaves this method.
        return EncodeAndDecodeUtils.getInstance().encodeAES(sessionId, "AES_KEY_PLACEHOLDER");
    }

    /**
     * 获取当前客户ID
     */
    @Override
    public String getUserId() {
        // The stored user id defaults to 0L, so before any login this returns "0". The private
        // getLoginUserId uses -1L as its default instead.
        Long id = (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, 0L);
        return String.valueOf(id);

    }

    /**
     * 重置邮箱密码
     *
     * @param msmartlistener 重置密码结果监听器
     */
    @Override
    public void resetEmailPwd(String loginAccount, final MSmartListener msmartlistener) {
        Util.notNull(msmartlistener, "resetEmailPwd listener");
        // Only the email format is checked; no password is involved in this request.
        if (!RegularManager.checkMailRegular(loginAccount)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Sends the reset request for the email account; the outcome is known only through the
            // handler.
            AsyncClient.post(Urls.command_reset_email_pwd,mUserRequest.getResetEmailPwd(loginAccount), new
                    BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                    }.getType()) {

                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            msmartlistener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            // The error text is logged before it is forwarded to the listener.
                            LogUtils.e(TAG, "reset email password failed : " + err.toString());
                            msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());
                        }

                    });


        }

    }

    /**
     * 修改密码
     *
     * @param mobile 注册手机号
     * @param verifyCode    验证码
     * @param passwordNew    新密码
     * @param msmartlistener 重置密码结果监听器
     */
    @Override
    public void resetPhonePwd(String mobile, String verifyCode, String passwordNew, final MSmartListener msmartlistener) {
        // The listener is null-checked before the input checks, so those checks can always report
        // through it.
        Util.notNull(msmartlistener, "resetPhonePwd listener");
        // Checks mobile format, a non-empty verify code and the new password's format before any
        // request.
        if (!RegularManager.checkMobileNumber(mobile) || TextUtils.isEmpty(verifyCode)
                || !RegularManager.checkPassword(passwordNew)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Two dependent requests run in sequence on a background thread: verify the code, then
            // reset with the returned id.
            new AsyncTask<String, Integer, MSmartError>() {

                MSmartError mSmartError = null;
                // Filled by the verify step's success handler and read when the reset request is
                // built.
                String resetId = null;

                @Override
                protected MSmartError doInBackground(String... params) {

                    // Verifies the mobile and code pair. On success the server returns the reset
                    // id needed by the next step.
                    SyncClient.post(Urls.command_reset_mobile_verify, mUserRequest.getMobileVerify(mobile, verifyCode), new
                            BaseJsonHttpResponseHandler<ResetMobilePwdVerify>(new TypeToken<BaseResult<ResetMobilePwdVerify>>() {
                            }.getType()) {

                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<ResetMobilePwdVerify> response) {
                                    // Kept in the task field so the next request, built right
                                    // after this synchronous call, can include it.
                                    resetId = response.getResult().getResetId();


                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    LogUtils.e(TAG, "reset mobile verify : " + err.toString());
                                    // The reset request below still runs after this failure. If it
                                    // also fails, its error replaces this one in mSmartError.
                                    mSmartError = err;

                                }

                            });

                    // The reset request uses mobile, the resetId from the verify step and the new
                    // password.
                    SyncClient.post(Urls.command_reset_mobile_pwd, mUserRequest.getResetMobilePwd(mobile, resetId, passwordNew), new
                            BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                            }.getType()) {

                                // Nothing to record on success. The task result stays null unless
                                // the verify step failed.
                                @Override
                                public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {

                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    LogUtils.e(TAG, "reset mobile password failed : " + err.toString());
                                    // The reset failure overwrites any verify-step error, so the
                                    // caller sees the later one.
                                    mSmartError = err;


                                }

                            },mSmartError);

                    // Null when both requests succeeded; otherwise the last error recorded by
                    // either handler.
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        msmartlistener.onComplete();
                    } else {
                        msmartlistener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }
            }.execute();


        }

    }

    /**
     * 修改密码
     */
    @Override
    public void modifyPassword(String oldPassword, String newPassword, final MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "modifyPassword listener");
        // Both passwords must pass the format check before they are compared.
        if (!RegularManager.checkPassword(oldPassword) || !RegularManager.checkPassword(newPassword)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Identical old and new passwords are rejected locally with code 3105, before any
            // request is sent.
            if (oldPassword.equals(newPassword)) {
                msmartlistener.onError(3105, Code.getCodeMessage(3105));
            } else {
                // Sends both passwords. The server decides whether the old one is correct.
                AsyncClient.post(Urls.command_modify_password, mUserRequest.modifyPassword(oldPassword, newPassword), new
                        BaseJsonHttpResponseHandler<Void>(new TypeToken<BaseResult>() {
                        }.getType()) {

                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                                msmartlistener.onComplete();
                            }

                            @Override
                            public void onFailure(MSmartError err) {
                                LogUtils.e(TAG, "modifyPassword failed : " + err.toString());
                                msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());
                            }

                        });
            }

        }
    }

    /**
     * 根据用户帐号查询用户信息
     */
    @Override
    public void searchUserByAccount(String userAccount, final MSmartMapListener msmartMapListener) {
        // 判断回调是否为空
        Util.notNull(msmartMapListener, "searchUserByAccount listener");
        // Needs a mobile number or an email. Invalid input gets code 3106 here, not the 1002 used
        // by the other methods.
        if (!RegularManager.checkMobileNumber(userAccount) && !RegularManager.checkMailRegular(userAccount)) {
            LogUtils.e(TAG, "search user by account failed: params is invalid");
            msmartMapListener.onError(3106, Code.getCodeMessage(3106));
        } else {
            AsyncClient.post(Urls.command_get_userinfo_by_account,
                    mUserRequest.searchUserByAccount(userAccount),
                    new BaseJsonHttpResponseHandler<UserInfoGetResult>(
                            new TypeToken<BaseResult<UserInfoGetResult>>() {
                            }.getType()) {
                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<UserInfoGetResult> response) {
                            UserInfoGetResult userInfoGetResult = response.getResult();
                            // The server's user info is flattened into a map for the caller by
                            // Util.convertUserInfoGetResultToMap.
                            msmartMapListener.onComplete(Util.convertUserInfoGetResultToMap(userInfoGetResult));
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            LogUtils.e(TAG, "search user by account failed : code = "
                                    + err.getErrorCode() + " | msg= " + err.getErrorMsg());
                            msmartMapListener.onError(err.getErrorCode(), err.getErrorMsg());
                        }
                    });
        }
    }

    /**
     * 修改美居用户手机号
     */
    @Override
    public void modifyUserMobile(String password, String mobile,
                                 String verifyCode, final MSmartListener msmartlistener) {
        // 判断回调是否为空
        Util.notNull(msmartlistener, "modifyUserMobile listener");

        // Only mobile format and a non-empty code are checked here; the password is passed on
        // without a local check.
        if (!RegularManager.checkMobileNumber(mobile) || TextUtils.isEmpty(verifyCode)) {
            msmartlistener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Sends password, new mobile and code in one request. No local preferences or database
            // rows are changed on success.
            AsyncClient.post(Urls.command_user_mobile_modify,
                    mUserRequest.modifyMobile(password, mobile, verifyCode),
                    new BaseJsonHttpResponseHandler<Void>(
                            new TypeToken<BaseResult>() {
                            }.getType()) {

                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<Void> response) {
                            LogUtils.i(TAG, "modifyUserMobile success! ");
                            msmartlistener.onComplete();
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            LogUtils.e(TAG, "modifyUserMobile failed : code = "
                                    + err.getErrorCode() + " | msg= " + err.getErrorMsg());
                            msmartlistener.onError(err.getErrorCode(), err.getErrorMsg());

                        }
                    });
        }
    }



    // 第三方登录
    @Override
    public void loginQQ(final String accessToken, final String openId, String pushToken, final String nickName, final MSmartMapListener msmartMapListener) {

        // For this third-party login, accessToken and openId are both required; nickName and
        // pushToken may be empty.
        Util.notNull(msmartMapListener, "loginQQ listener");
        // For example, an empty openId alone is enough to return 1002 without a request.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            msmartMapListener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Same task shape as the account logins: a synchronous login post, then updateData,
            // with the result kept for onPostExecute.
            new AsyncTask<Void, Void, MSmartError>() {
                ThirdLoginResult thirdLoginResult = null;
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {
                    // The fourth argument to thirdLogin is 41 here and 4 in the loginWeChat
                    // variants; it is the only difference between their request bodies.
                    SyncClient.post(Urls.command_user_third_login,
                            mUserRequest.thirdLogin(accessToken, openId, nickName, 41, pushToken),
                            new BaseJsonHttpResponseHandler<ThirdLoginResult>(
                                    new TypeToken<BaseResult<ThirdLoginResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<ThirdLoginResult> response) {

                                    // Kept as a task field because onPostExecute needs it to build
                                    // the result map.
                                    thirdLoginResult = response.getResult();
                                    // The data key is derived from the returned access token with
                                    // the app key, as in the account logins.
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(thirdLoginResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, thirdLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);
                                    // Third-party logins also store the server nickname in
                                    // preferences, which the account logins do not.
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, thirdLoginResult.getNickName());
                                    // The user row takes its account value from the email in the
                                    // response, since there is no typed account on this path.
                                    DataUser dataUser = new DataUser(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            thirdLoginResult.getNickName());
                                    LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // With no password supplied on this path, the account row
                                    // stores DEFAULT_PASSWORD.
                                    DataAccount dataAccount = new DataAccount(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            DEFAULT_PASSWORD);
                                    // Unlike the account logins, this path does not call
                                    // initSessionId, so SstInitFactory does not receive the new
                                    // session id here.
                                    DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            });

                    // The device refresh runs only when the third-party login succeeded.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }


                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        initSDK();
                        // The map combines the caller's accessToken and openId with the server
                        // result.
                        msmartMapListener.onComplete(Util.convertThirdLoginToMap(accessToken, openId, thirdLoginResult));
                    } else {
                        msmartMapListener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();
        }

    }

    @Override
    public void loginQQWithAppInfo(final String accessToken, final String openId, String pushToken, final String nickName,
                                   final Map<String, String> appInfoMap, final MSmartMapListener msmartMapListener) {

        // Same input rule as loginQQ: accessToken and openId must both be non-empty.
        Util.notNull(msmartMapListener, "loginQQWithAppInfo listener");
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            msmartMapListener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Like loginQQ, but the request carries an app-info map and the response is parsed as
            // ThirdLoginAppInfoResult.
            new AsyncTask<Void, Void, MSmartError>() {
                ThirdLoginAppInfoResult thirdLoginResult = null;
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {

                    // Uses the same 41 value as loginQQ, with appInfoMap appended to the body.
                    SyncClient.post(Urls.command_user_third_login,
                            mUserRequest.thirdLoginWithAppInfo(accessToken, openId,
                                    nickName, 41, pushToken, appInfoMap),
                            new BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult>(
                                    new TypeToken<BaseResult<ThirdLoginAppInfoResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<ThirdLoginAppInfoResult> response) {
                                    // Kept for onPostExecute, where it is converted with the
                                    // app-info variant of the map converter.
                                    thirdLoginResult = response.getResult();
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(thirdLoginResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, thirdLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);
                                    // The nickname is stored in preferences as in loginQQ.
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, thirdLoginResult.getNickName());
                                    DataUser dataUser = new DataUser(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            thirdLoginResult.getNickName());
                                    LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // Uses the response email and DEFAULT_PASSWORD, because this
                                    // login has no password of its own.
                                    DataAccount dataAccount = new DataAccount(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            DEFAULT_PASSWORD);
                                    // As in loginQQ, no initSessionId call follows on this path.
                                    DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            });

                    // Skips the refresh if the third-party login reported an error.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }

                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        initSDK();
                        // Uses convertThirdLoginAppInfoToMap, because the stored result is of the
                        // app-info type.
                        msmartMapListener.onComplete(Util.convertThirdLoginAppInfoToMap(accessToken, openId, thirdLoginResult));
                    } else {
                        msmartMapListener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();
        }

    }

    @Override
    public void loginWeChat(final String accessToken, final String openId, String pushToken, final String nickName,
                            final MSmartMapListener msmartMapListener) {
        // Same shape as loginQQ, differing only in the value passed to thirdLogin.
        Util.notNull(msmartMapListener, "loginWeChat listener");
        // An empty token or openId is rejected with 1002 before any work is done.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            msmartMapListener.onError(1002, Code.getCodeMessage(1002));
        } else {

            // Background task holding the login result and any error until onPostExecute.
            new AsyncTask<Void, Void, MSmartError>() {

                ThirdLoginResult thirdLoginResult = null;
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {
                    // The fourth argument is 4 here, where loginQQ passes 41.
                    SyncClient.post(Urls.command_user_third_login,
                            mUserRequest.thirdLogin(accessToken, openId, nickName, 4, pushToken),
                            new BaseJsonHttpResponseHandler<ThirdLoginResult>(
                                    new TypeToken<BaseResult<ThirdLoginResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<ThirdLoginResult> response) {
                                    // Stored in the task field for the result map built in
                                    // onPostExecute.
                                    thirdLoginResult = response.getResult();
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(thirdLoginResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, thirdLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);
                                    // The nickname from the response is saved under
                                    // SP_KEY_USER_NICK_NAME, replacing any earlier value.
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, thirdLoginResult.getNickName());
                                    DataUser dataUser = new DataUser(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            thirdLoginResult.getNickName());
                                    LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // The account row pairs the server user id and email with
                                    // DEFAULT_PASSWORD.
                                    DataAccount dataAccount = new DataAccount(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            DEFAULT_PASSWORD);
                                    DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            });

                    // Device data is refreshed only after a successful login.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        // Managers start before the caller is told of success, as in every other
                        // login.
                        initSDK();

                        msmartMapListener.onComplete(Util.convertThirdLoginToMap(accessToken, openId, thirdLoginResult));
                    } else {
                        msmartMapListener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();
        }

    }

    @Override
    public void loginWeChatWithAppInfo(final String accessToken, final String openId, String pushToken, final String nickName,
                                       final Map<String, String> appInfoMap, final MSmartMapListener msmartMapListener) {

        // App-info variant of loginWeChat, with the same required inputs.
        Util.notNull(msmartMapListener, "loginWeChatWithAppInfo listener");
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            msmartMapListener.onError(1002, Code.getCodeMessage(1002));
        } else {

            new AsyncTask<Void, Void, MSmartError>() {
                ThirdLoginAppInfoResult thirdLoginResult = null;
                MSmartError mSmartError = null;
                @Override
                protected MSmartError doInBackground(Void... voids) {
                    // Passes 4 and the app-info map, matching loginQQWithAppInfo apart from that
                    // value.
                    SyncClient.post(Urls.command_user_third_login,
                            mUserRequest.thirdLoginWithAppInfo(accessToken, openId,
                                    nickName, 4, pushToken, appInfoMap),
                            new BaseJsonHttpResponseHandler<ThirdLoginAppInfoResult>(
                                    new TypeToken<BaseResult<ThirdLoginAppInfoResult>>() {
                                    }.getType()) {
                                @Override
                                public void onSuccess(String rawJsonResponse,
                                                      BaseResult<ThirdLoginAppInfoResult> response) {
                                    // The result object is of the app-info type and is kept for
                                    // onPostExecute.
                                    thirdLoginResult = response.getResult();
                                    String dk = EncodeAndDecodeUtils.getInstance().daesWithKey(thirdLoginResult.getAccessToken(), mSDK.getAppKey());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_SESSION_ID, thirdLoginResult.getSessionId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_ID, thirdLoginResult.getUserId());
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_DATA_KEY, dk);
                                    // Overwrites the stored nickname with the one from this
                                    // response.
                                    SharedPreferencesUtils.setParam(mContext, Const.SP_KEY_USER_NICK_NAME, thirdLoginResult.getNickName());
                                    DataUser dataUser = new DataUser(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            thirdLoginResult.getNickName());
                                    LogUtils.d(TAG, "第三方手机号登录成功，更新数据库:" + getUserDB().insertUser(dataUser.getUserEntity()));

                                    // Same account row as the other third-party paths: response
                                    // email plus DEFAULT_PASSWORD.
                                    DataAccount dataAccount = new DataAccount(
                                            thirdLoginResult.getUserId(),
                                            thirdLoginResult.getEmail(),
                                            DEFAULT_PASSWORD);
                                    DBManager.getInstance().getAccountDB().insertDataAccount(dataAccount);
                                }

                                @Override
                                public void onFailure(MSmartError err) {
                                    mSmartError = err;
                                }
                            });

                    // Refresh only on success; a refresh error becomes the task result.
                    if (mSmartError == null) {
                        mSmartError = updateData();
                    }
                    return mSmartError;
                }

                @Override
                protected void onPostExecute(MSmartError msa) {
                    if (msa == null) {
                        initSDK();
                        // Converts with the app-info converter to match ThirdLoginAppInfoResult.
                        msmartMapListener.onComplete(Util.convertThirdLoginAppInfoToMap(accessToken, openId, thirdLoginResult));
                    } else {
                        msmartMapListener.onError(msa.getErrorCode(), msa.getErrorMsg());
                    }
                }

            }.execute();
        }

    }

    @Override
    public void updateUserSession(final MSmartListener msmartlistener) {
        // Only the listener is required; the request body comes from the stored session state.
        Util.notNull(msmartlistener, "updateUserSession");
        // A single synchronous post wrapped in an AsyncTask, so the listener is called on the UI
        // thread.
        new AsyncTask<Void, Void, MSmartError>() {

            MSmartError mSmartError = null;

            @Override
            protected MSmartError doInBackground(Void... voids) {
                // Refreshes the session on the server. No preferences are updated from the
                // response.
                SyncClient.post(Urls.command_user_session_update,
                        mUserRequest.updateUserSession(),
                        new BaseJsonHttpResponseHandler<Void>(
                                new TypeToken<BaseResult>() {
                                }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse,
                                                  BaseResult<Void> response) {
                                LogUtils.d(TAG, "updateUserSession success");
                            }

                            @Override
                            public void onFailure(MSmartError err) {
                                // Recorded so doInBackground returns it and onPostExecute reports
                                // it as an error.
                                mSmartError = err;
                                LogUtils.d(TAG, "updateUserSession failed , errorCode = " + err.getErrorCode() + ", errorMessage = " + err.getErrorMsg());

                            }
                        });

                return mSmartError;
            }

            @Override
            protected void onPostExecute(MSmartError msa) {
                if (msa == null) {
                    msmartlistener.onComplete();
                } else {
                    msmartlistener.onError(msa.getErrorCode(), msa.getErrorMsg());
                }
            }
        }.execute();
    }

    @Override
    public void queryAppUpdateInfo(String deviceType, String androidVersion, final MSmartListListener msmartListListener) {
        // Only deviceType is required; androidVersion is passed on even if empty. There is no null
        // check on the listener.
        if (TextUtils.isEmpty(deviceType)) {
            msmartListListener.onError(1002, Code.getCodeMessage(1002));
        } else {
            // Asks the server for app update entries for this device type and Android version.
            AsyncClient.post(Urls.command_app_update_check, new DeviceRequest().appCheckUpdate(deviceType, androidVersion), new BaseJsonHttpResponseHandler<AppUpdateCheckResult>(
                    new TypeToken<BaseResult<AppUpdateCheckResult>>() {
                    }.getType()) {
                @Override
                public void onSuccess(String rawJsonResponse, BaseResult<AppUpdateCheckResult> response) {
                    LogUtils.d(TAG, "rawJsonResponse   " + rawJsonResponse);
                    // Each container in the response list becomes one map. An empty list gives the
                    // caller an empty mapList.
                    List<AppUpdateCheckResult.Container> list = response.getResult().getList();
                    List<Map<String, Object>> mapList = new ArrayList<>();
                    // The list order is kept, so the caller sees entries in the order the server
                    // returned them.
                    for (AppUpdateCheckResult.Container c : list) {

                        Map<String, Object> map = Util.convertAppUpdateInfoToMap(c);
                        mapList.add(map);
                    }

                    // The whole converted list is delivered in one callback.
                    msmartListListener.onComplete(mapList);
                }

                @Override
                public void onFailure(MSmartError err) {
                    LogUtils.e(TAG, "query app update info failed : errorCode = " + err.getErrorCode() + ", errorMsg = " + err.getErrorMsg());
                    msmartListListener.onError(err.getErrorCode(), err.getErrorMsg());
                }
            });
        }
    }

    @Override
    public void queryThirdPluginUpdateInfo(String androidVersion, final MSmartListListener msmartListListener) {
        // Takes no device type and does no local validation; the request depends only on
        // androidVersion.
        AsyncClient.post(Urls.command_third_plugin_update_check, new DeviceRequest().thirdPluginUpdateCheck(androidVersion), new BaseJsonHttpResponseHandler<ThirdPluginUpdateCheckResult>(

                new TypeToken<BaseResult<ThirdPluginUpdateCheckResult>>() {
                }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<ThirdPluginUpdateCheckResult> response) {
                // Converts each plugin container with the same converter the no-argument
                // queryAppUpdateInfo uses for its single container.
                List<ThirdPluginUpdateCheckResult.Container> list = response.getResult().getList();
                List<Map<String, Object>> mapList = new ArrayList<>();
                for (ThirdPluginUpdateCheckResult.Container c : list) {

                    Map<String, Object> map = Util.convertThirdPluginUpdateInfoToMap(c);
                    mapList.add(map);
                }

                // All converted entries are delivered together.
                msmartListListener.onComplete(mapList);
            }

            @Override
            public void onFailure(MSmartError err) {
                // Logged with the same message text as the app update query.
                LogUtils.e(TAG, "query app update info failed : errorCode = " + err.getErrorCode() + ", errorMsg = " + err.getErrorMsg());
                msmartListListener.onError(err.getErrorCode(), err.getErrorMsg());
            }
        });
    }

    /**
     * 获取应用信息
     */
    @Override
    public void getAppInfo(String deviceType, String appVersion, String androidVersion, String appEnterprise, String appModel,
                           final MSmartMapListener msmartMapListener) {
        // deviceType, appVersion, appEnterprise and appModel must all be non-empty; androidVersion
        // may be empty.
        if (TextUtils.isEmpty(deviceType)
                || TextUtils.isEmpty(appVersion)
                || TextUtils.isEmpty(appEnterprise)
                || TextUtils.isEmpty(appModel)) {
            msmartMapListener.onError(1002, Code.getCodeMessage(1002));
            // The early return keeps the request from being sent after the error has been
            // reported.
            return;
        }
        // Builds the request from the five values and passes the result to the listener as a map.
        AsyncClient.post(Urls.command_app_info_get, new DeviceRequest().appInfoGet(deviceType, appVersion,
                androidVersion, appEnterprise, appModel), new BaseJsonHttpResponseHandler<AppInfoGetResult>(

                new TypeToken<BaseResult<AppInfoGetResult>>() {
                }.getType()) {
            @Override
            public void onSuccess(String rawJsonResponse, BaseResult<AppInfoGetResult> response) {
                AppInfoGetResult appInfoGetResult = response.getResult();
                // convertAppInfoToMap turns the single result object into the map the caller
                // receives.
                msmartMapListener.onComplete(Util.convertAppInfoToMap(appInfoGetResult));
            }

            @Override
            public void onFailure(MSmartError err) {
                LogUtils.e(TAG, "get app info failed : errorCode = " + err.getErrorCode() + ", errorMsg = " + err.getErrorMsg());
                msmartMapListener.onError(err.getErrorCode(), err.getErrorMsg());
            }
        });
    }

    /**
     * 获取应用自身线上最新版本信息
     *
     * @param msmartMapListener 检查更新结果监听器
     */
    @Override
    public void queryAppUpdateInfo(final MSmartMapListener msmartMapListener) {

        // Unlike the list queries, the response here is parsed as one
        // ThirdPluginUpdateCheckResult.Container, not a list.
        AsyncClient.post(Urls.command_appliance_update_check, new DeviceRequest().appUpdateCheck(), new
                BaseJsonHttpResponseHandler<ThirdPluginUpdateCheckResult.Container>(new TypeToken<BaseResult<ThirdPluginUpdateCheckResult.Container>>() {
                }.getType()) {

                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ThirdPluginUpdateCheckResult.Container> response) {
                        LogUtils.i("tesr1111", "rawJsonResponse  " + rawJsonResponse);
                        // The single container is converted with the same helper used for each
                        // entry in queryThirdPluginUpdateInfo.
                        ThirdPluginUpdateCheckResult.Container c = response.getResult();
                        Map<String, Object> map = Util.convertThirdPluginUpdateInfoToMap(c);
                        msmartMapListener.onComplete(map);
                    }

                    @Override
                    public void onFailure(MSmartError err) {
                        // The log text matches the other update queries; the error is forwarded
                        // unchanged.
                        LogUtils.e(TAG, "query app update info failed : errorCode = " + err.getErrorCode() + ", errorMsg = " + err.getErrorMsg());
                        msmartMapListener.onError(err.getErrorCode(), err.getErrorMsg());

                    }

                });
    }

    /**
     * Must run on a background thread: it blocks on the latch while the first request is sent from
     * the main thread, so a call on the main thread would block the handler forever. It returns
     * null when every step succeeds, or the first error that stops the flow.
     */
    private MSmartError updateData() {
        // Clears any error left from an earlier run, so a past failure cannot end this one.
        mError = null;
        latch = new CountDownLatch(1);
        // The device-type request goes through the asynchronous client from the main looper, while
        // this thread waits for its answer on the latch.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncClient.post(Urls.command_appliance_type_list_get, new DeviceRequest().getDeviceTypeList(), new
                        BaseJsonHttpResponseHandler<ApplianceTypeListGetResult>
                                (new TypeToken<BaseResult<ApplianceTypeListGetResult>>() {
                                }.getType()) {
                            @Override
                            public void onSuccess(String rawJsonResponse, BaseResult<ApplianceTypeListGetResult> response) {
                                ApplianceTypeListGetResult applianceTypeListGetResult = response.getResult();
                                List<DataType> dataTypeList = applianceTypeListGetResult.getDataTypeList();
                                // Each device type name from the server is inserted in turn; an
                                // empty list inserts nothing but still counts down.
                                for (DataType dataType : dataTypeList) {
                                    getDeviceDB().insertDeviceTypeName(dataType.getDeviceTypeEntity());
                                }
                                // Counting down on both success and failure ensures the waiting
                                // thread is always released.
                                latch.countDown();
                            }

                            @Override
                            public void onFailure(MSmartError err) {
                                LogUtils.e(TAG, "get device type list failed, " +
                                        "errorCode = " + err.getErrorCode() + ", errorMsg = " + err.getErrorMsg());
                                // Set before countDown, so the waiting thread reads it after await
                                // returns.
                                mError = err;
                                latch.countDown();
                            }
                        });
            }
        });

        try {
            // Blocks until one of the two callbacks above has counted down.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A device-type failure ends the refresh before the device list is fetched.
        if (mError != null) {
            return mError;
        }
        // 当前用户绑定的设备ID集合
        List<String> dataUserIdList = new ArrayList<>();
        // 更新所有设备
        SyncClient.post(Urls.command_appliance_user_list_get,
                new DeviceRequest().getDeviceListByCurrentUser(),
                new BaseJsonHttpResponseHandler<ApplianceUserListGetResult>(new TypeToken<BaseResult<ApplianceUserListGetResult>>() {
                }.getType()) {

                    // On success, the local device tables are rebuilt to match the server's list
                    // for the logged-in user.
                    @Override
                    public void onSuccess(String rawJsonResponse, BaseResult<ApplianceUserListGetResult> response) {
                        ApplianceUserListGetResult result = response.getResult();
                        // Containers from the server. Only those with userType 1 are stored
                        // further down.
                        List<ApplianceUserListGetResult.Container> applianceUserList = result.getList();

                        // 删除多余的设备
                        List<UserDevice> userDeviceAll = getUserDeviceDB().queryAllUserDevices();
                        // Walks every local user-device row before any new rows are written.
                        for (UserDevice userDevice : userDeviceAll) {
                            // A row is removed when it belongs to another user id, or when its
                            // bind user id compares equal to the logged-in user id. Both its
                            // user-device row and its device row are deleted.
                            if (userDevice.getUser_id() != getLoginUserId().longValue() || userDevice.getBind_user_id() == getLoginUserId()) {
                                getUserDeviceDB().deleteDeviceByUserIdAndSN(userDevice.getUser_id(), userDevice.getDevice_sn());
                                getDeviceDB().deleteDeviceByDeviceSnBySingle(userDevice.getDevice_sn());
                            }
                        }

                        // 以前的设备全部删除
                        List<DataDevice> dataDeviceList = getUserDeviceDB()
                                .queryAllDevicesByUeserId(getLoginUserId());
                        // Then every device still linked to the logged-in user is cleared by
                        // serial number, leaving no stale rows before the inserts.
                        if (dataDeviceList.size() > 0) {
                            for (DataDevice dev : dataDeviceList) {
                                getUserDeviceDB().deleteUserDeviceBySN(dev.getSN());
                                getDeviceDB().deleteDeviceByDeviceSnBySingle(dev.getSN());
                            }
                        }

                        // 根据绑定信息分类储存（deviceEntity,userDeviceEntity）
                        for (ApplianceUserListGetResult.Container container : applianceUserList) {
                            // For example, containers with userType 1 and 2 give one insert, for
                            // the first; the other is not stored.
                            if (container.getUserType() == 1) {
                                getUserDeviceDB()
                                        .insertDevice(getLoginUserId(),
                                                container.getDevice().getDeviceEntity(),
                                                container.getUserId());
                                // A container whose userId equals the logged-in user id also adds
                                // its id to the list used for the share-user request.
                                if (container.getUserId() != null && container.getUserId().equals(getLoginUserId())) {
                                    dataUserIdList.add(container.getId());
                                }
                            }
                        }
                        // 新ID(decDeviceId)的设备入库
                        List<DataDevice> deviceList = getDeviceDB().queryAllDevicesByUserId(getLoginUserId());
                        // Not read anywhere in this handler.
                        List<String> sns = new ArrayList<>();
                        Map<String, Object> stringObjectMap = new HashMap<>();
                        List<Map<String, Object>> mapList = new ArrayList<>();
                        // Maps each device's serial number to its decDeviceId, using the device
                        // rows just inserted for the logged-in user.
                        for (DataDevice dataDevice : deviceList) {
                            stringObjectMap.put(dataDevice.getSN(), dataDevice.getDecDeviceId());

                            mapList.add(stringObjectMap);
                        }
                        // Writes each decDeviceId back as the device id of the row with that
                        // serial number.
                        for (Map<String, Object> map : mapList) {
                            for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                                getDeviceDB().updateDeviceIdBySingle(stringObjectEntry.getKey(), (String) stringObjectEntry.getValue());
                            }
                        }

                    }

                    @Override
                    public void onFailure(MSmartError err) {
                        LogUtils.e(TAG, "get user device list failed, " +
                                "errorCode = " + err.getErrorCode() + ", errorMsg = " + err.getErrorMsg());
                        // Recorded so the check after this call returns it instead of continuing.
                        mError = err;
                    }

                }, mError);

        // A device-list failure stops the refresh before the share-user request.
        if (mError != null) return mError;

        // The share-user request is made only when at least one stored container belonged to the
        // logged-in user.
        if (dataUserIdList.size() > 0) {
            SyncClient.post(Urls.command_appliance_share_user_list,
                    mUserRequest.getShareUserList(dataUserIdList),
                    new BaseJsonHttpResponseHandler<ShareUserListGetResult>(
                            new TypeToken<BaseResult<ShareUserListGetResult>>() {
                            }.getType()) {

                        @Override
                        public void onSuccess(String rawJsonResponse, BaseResult<ShareUserListGetResult> response) {
                            // Each entry links a shared device to a user and carries that user's
                            // data.
                            ShareUserListGetResult shareUserListGetResult = response.getResult();
                            List<ShareUserListGetResult.Container> list = shareUserListGetResult.getList();
                            for (ShareUserListGetResult.Container container : list) {
                                // The local device is found by the applianceId in the response,
                                // and its serial number is used for the new link row.
                                DataDevice dataDevice = getDeviceDB().queryDeviceByDeviceIdBySingle(container.getApplianceId());
                                // The new row joins the share entry id, the device serial number
                                // and the logged-in user id.
                                DataUserDevice dataUserDevice = new DataUserDevice(
                                        container.getId(),
                                        dataDevice.getSN(),
                                        getLoginUserId());
                                getUserDeviceDB()
                                        .insertUserDevice(dataUserDevice.getUserDeviceEntity());
                                // Also stores the user from the share entry, so that user can be
                                // looked up locally.
                                getUserDB()
                                        .insertUser(container.getDataUser().getUserEntity());
                            }
                        }

                        @Override
                        public void onFailure(MSmartError err) {
                            LogUtils.e(TAG, "get shared device user list failed, " +
                                    "errorCode = " + err.getErrorCode() +
                                    ", errorMsg = " + err.getErrorMsg());
                            // Becomes the return value, because no later step overwrites it.
                            mError = err;
                        }

                    }, mError);
        }

        // Null here means all three steps succeeded; otherwise it is the share-list failure.
        return mError;
    }

    /**
     * 初始化 SDK
     */
    private void initSDK() {
        // The Wi-Fi connectivity manager is created only when none exists yet, so repeated logins
        // reuse the same one.
        if (WifiConnectivityManager.getInstance() == null) {
            WifiConnectivityManager.create(mContext);
        }

        // Network monitoring and the broadcast scan start before the device and transport managers
        // are set up.
        NetworkMonitor.getInstance().startMonitoring(mContext);
        BroadcastManager.getInstance().startScan();
        ((MSmartDeviceManagerProxy) mSDK.getDeviceManager()).initialize();
        // A login while logged in (AutoLoginService after a password change) must not leave the
        // previous transport manager subscribed: every channel event would be handled twice.
        releaseUserTransportManager();
        ((MSmartTransportManagerProxy) mSDK.getTransportManager()).create();
        ((MSmartFamilyManagerProxy) mSDK.getFamilyManager()).initialize();
        ((MSmartPluginManagerProxy) mSDK.getPluginManager()).initialize();
        // 初始化服务
        ((MSmartServerManagerProxy) mSDK.getServerManager()).initialize();
        ((MSmartCouponManagerProxy) mSDK.getCouponManager()).initialize();
        ((MSmartB2bManagerProxy) mSDK.getB2bManager()).initialize();

        // Reached only after every manager proxy above has been called without an exception.
        LogUtils.d(TAG, " initialize manager success");
    }

    /**
     * Returns -1L when no user id has been stored, unlike getUserId, which defaults to 0L.
     */
    private Long getLoginUserId() {
        return (Long) SharedPreferencesUtils.getParam(mContext, Const.SP_KEY_USER_ID, -1L);
    }

    /**
     * Fetched from DBManager on each call instead of being cached in a field.
     */
    private IUserDB getUserDB() {
        return DBManager.getInstance().getUserDB();
    }

    /**
     * Also looked up on every call. updateData calls it many times within one refresh.
     */
    private IDeviceDB getDeviceDB() {
        return DBManager.getInstance().getDeviceDB();
    }

    /**
     * Used by updateData to delete and insert user-device links.
     */
    private IUserDeviceDB getUserDeviceDB() {
        return DBManager.getInstance().getUserDeviceDB();
    }

    private IUserFriendDB getUserFriendDB() {
        return DBManager.getInstance().getUserFriendDB();
    }

    /**
     * Called by logout on both success and failure, and by initSDK before a new transport manager
     * is created.
     */
    private void releaseUserTransportManager() {
        ((MSmartTransportManagerProxy) mSDK.getTransportManager()).release();
    }

    /**
     * Passes the session id from a login response to SstInitFactory. Only the account-login paths
     * call this.
     */
    private void initSessionId(String sessionId) {
        SstInitFactory.INSTANCE.setSessionId(sessionId);
    }

}
