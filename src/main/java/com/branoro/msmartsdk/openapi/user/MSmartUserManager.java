package com.branoro.msmartsdk.openapi.user;

import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

/**
 * Almost every operation reports its outcome only through the listener passed in. getSessionId and
 * getUserId are the only ones that return a value directly.
 */
public interface MSmartUserManager {

    /************************ Login and Logout Region **************************************/
    /**
     * Register APP based on mobile phone number.
     *
     * @param phoneNum user phone number.
     * @param pswd     user pwssword.
     * @param code     verification code, obtained by execution the method,getVerifyCodeWithPhoneNum.
     * @param appId    application ID, gotten from the operator.
     * @param callback listener to get the registration result.
     */
    void registerWithPhoneNum(String phoneNum, String pswd, String code, String appId, MSmartListener callback);

    /**
     * Register APP based on email account.
     *
     * @param email    user's email account.
     * @param pswd     user password.
     * @param appId    application ID, gotten from the operator.
     * @param callback listener to get the registration result.
     */
    void registerWithEmail(String email, String pswd, String appId, MSmartListener callback);

    /**
     * Registration APP based on service account.
     *
     * @param account  account.
     * @param pswd     user password.
     * @param appId    application ID, gotten from the operator
     * @param callback listener to get the registration result.
     */
    void registerSDKWithAccount(String account, String pswd, String appId, String nickName, MSmartListener callback);

    /**
     * User login to server side.
     */
    void loginWithAccount(String username, String password, MSmartListener callback);

    /**
     * User login to server side, with appkey, appsrc.
     *
     * @param appId    application ID, gotten from the operator.
     */
    void loginWithAccountAndAppInfo(String username, String password, String appId, String appKey, Map<String, String> additional, MSmartMapListener callback);

    /**
     * User login to server side, with appkey, appsrc.
     *
     * @param appId    application ID, gotten from the operator.
     */
    void loginWithAccountAndAppInfo(String username, String password, String appId, Map<String, String> additional, MSmartMapListener callback);

    /**
     * User login to server side, main applicable to midea account login.
     *
     * @param appId       application ID, gotten from the operator
     */
    void loginWithMideaAccount(String accesstoken, String accountID, String appId, MSmartListener callback);

    /**
     * User login to server side, main applicable to midea account login.
     *
     * @param appId       application ID, gotten from the operator
     */
    void loginWithMideaAccount(String accesstoken, String accountID, String appId, String appkey, MSmartListener callback);

    /**
     * User login to server side with an SDK account.
     *
     * @param appId       application ID, gotten from the operator
     */
    void loginSDKWithAccount(String accesstoken, String accountID, String appId, MSmartListener callback);


    /**
     * User login to server side, main applicable to WeChat account login.
     *
     * @param appId       application ID, gotten from the operator
     */
    void loginWeChat(String weChatcode, String weChatState, String appId, String WeChatAppKey, MSmartMapListener callback);

    /**
     * User login to server side, main applicable to WeChat account login.
     *
     * @param appId       application ID, gotten from the operator
     */
    void loginWeChatWithAppInfo(String weChatcode, String weChatState, String appId, String WeChatAppKey, Map<String, String> additional, MSmartMapListener callback);

    /**
     * User login to server side, main applicable to QQ account login.
     * @param userName  The name of the qq open platform login.
     * @param weChatAppKey  QQ key when the qq open platform is registered.
     */
    void loginQQWithAppInfo(String userName, String weChatAppKey, String appId, String appkey, Map<String, String> additional, MSmartMapListener callback);

    /**
     * Same as loginQQWithAppInfo without the additional map. Here weChatAppKey carries the QQ key,
     * as documented on that overload.
     */
    void loginQQ(String userName, String weChatAppKey, String appId, String appkey, MSmartMapListener callback);

    /**
     * Query the application information.
     */
    void getAppInfo(String appId, String appkey, String appSrc, String clientType, String version, MSmartMapListener callback);

    /**
     * Logout the user.We can use this to realize switch between different user.
     */
    void logout(MSmartListener callback);

    /**
     * Gets the verification code of the mobile phone number.
     *
     * @param phoneNum   user's mobile phone number
     * @param CountyCode identify the country area code.
     * @param callback   listener to get the result used to get the verification code of the mobile phone number.
     */
    void getVerifyCodeWithPhoneNum(String phoneNum, String CountyCode, MSmartListener callback);


    /************************ password modification and reset **************************************/

    /**
     * Modify the user's login password.
     *
     * @param loginPsw   user's original login password.
     * @param newLoginPs user's new login password to be modified.
     * @param callback   listener used to get the result of password  modification.
     */
    void modifyPassword(String loginPsw, String newLoginPs, MSmartListener callback);

    /**
     * Returns nothing directly. Success or failure is reported only through callback.
     */
    void updateUserSession(MSmartListener callback);

    /**
     * User modify their register phone.
     */
    void modifyUserMobile(String userId, String psw, String phone, MSmartListener callback);

    /**
     * User reset login password.The method of resetting the transport user's login password.
     *
     * @param phoneNum    user's phone mobile number.
     * @param npwd        user's new login password to set up for restting.
     * @param verifyCodes the verification code,get by execution getVerifyCodeWithPhoneNum.
     * @param callback    listener to receive the password reset result.
     */
    void resetPhonePwd(String phoneNum, String npwd, String verifyCodes, MSmartListener callback);

    /**
     * User reset login password.The method of resetting the transport user's login password.
     *
     * @param email    user's email account.
     * @param callback listener to receive the password reset result.
     */
    void resetEmailPwd(String email, MSmartListener callback);


    /**
     * Read synchronously, not through a callback.
     */
    String getSessionId();

    String getUserId();

    /**
     * The matching user, if any, is delivered as a map through callback.
     */
    void searchUserByAccount(String account, MSmartMapListener callback);


    /**
     * The two overloads differ in result shape: this one delivers a map, the other a list. The
     * other overload also takes the client type and software version explicitly.
     */
    void queryAppUpdateInfo(MSmartMapListener callback);

    void queryAppUpdateInfo(String clientType, String softwareVer, MSmartListListener callback);

    /**
     * Device types are passed as one String, not a collection. Results arrive as a list.
     */
    void queryThirdPluginUpdateInfo(String deviceTypeSet, MSmartListListener callback);
}
