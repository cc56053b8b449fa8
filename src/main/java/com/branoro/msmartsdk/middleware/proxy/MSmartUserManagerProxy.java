/*
 * Exposes the SDK's user-account operations by forwarding each call, unchanged, to one
 * implementation chosen when the object is built. The constructor picks one of two class names
 * from a build-time flag, instantiates that class by reflection, and then passes the instance
 * through a ProxyHandler binding, so later calls go through the bound object rather than the raw
 * instance. The single field is the only state. It is set in the constructor and not reassigned
 * afterwards, so every method shares the same delegate. No method here checks or transforms
 * arguments, and asynchronous results arrive through the listener the caller passes in.
 */
package com.branoro.msmartsdk.middleware.proxy;

import com.branoro.msmartsdk.BuildConfig;
import com.branoro.msmartsdk.common.utils.HelperReflect;
import com.branoro.msmartsdk.common.utils.ProxyHandler;
import com.branoro.msmartsdk.openapi.MSmartListListener;
import com.branoro.msmartsdk.openapi.MSmartListener;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.user.MSmartUserManager;

import java.util.Map;

public class MSmartUserManagerProxy implements MSmartUserManager {

    /**
     * Holds the object returned by bind, not the raw reflected instance. The methods dereference
     * it without a null check and rely on the constructor's guard.
     */
    private MSmartUserManager mUserManager;

    public MSmartUserManagerProxy(){

        ProxyHandler proxy = new ProxyHandler();
        // The build flag alone decides which implementation backs every call. For example, with
        // isFamilyType true the family-variant class name is used. Both names are plain strings
        // resolved only at runtime, so renaming or moving either class breaks this lookup without
        // a compile error.
        String className = BuildConfig.isFamilyType ?
                "com.branoro.msmartsdk.middleware.user.family.MSmartFamilyUserManagerImpl" :
                "com.branoro.msmartsdk.middleware.user.user.MSmartUserUserManagerImpl";
        mUserManager = (MSmartUserManager) HelperReflect.getObject(className);
        // The reflected object is replaced by whatever bind returns, and the cast assumes that
        // result implements MSmartUserManager.
        mUserManager = (MSmartUserManager) proxy.bind(mUserManager);

        // The guard tests only the value left after binding. Construction then fails at once with
        // a NullPointerException instead of at the first forwarded call.
        if(mUserManager == null){
            throw new NullPointerException("reflect MSmartUserManager failed !");
        }
    }

    @Override
    public void registerSDKWithAccount(String account, String password, String nickName, String thirdToken, MSmartListener listener) {
        // This method, like every method below, passes its arguments straight through in the same
        // order. Validation and null handling are left to the implementation.
        mUserManager.registerSDKWithAccount(account, password, nickName,thirdToken, listener);
    }

    @Override
    public void loginSDKWithAccount(String account, String password, String thirdToken, MSmartListener listener) {
        mUserManager.loginSDKWithAccount(account, password, thirdToken, listener);
    }

    @Override
    public void loginWithAccount(String account, String password, MSmartListener listener) {
        mUserManager.loginWithAccount(account, password, listener);
    }

    @Override
    public void loginWithMideaAccount(String account, String password, String pushToken, MSmartListener listener) {
        mUserManager.loginWithMideaAccount(account, password, pushToken, listener);
    }

    /**
     * This overload adds md5Pwd between password and pushToken and forwards to the matching
     * five-argument overload. Swapping the string parameters here would not be caught by the
     * compiler, since they share a type.
     */
    @Override
    public void loginWithMideaAccount(String account, String password, String md5Pwd, String pushToken, MSmartListener listener){
        mUserManager.loginWithMideaAccount(account, password,md5Pwd, pushToken, listener);
    }

    @Override
    public void loginWithAccountAndAppInfo(String account, String password, String pushToken, Map<String, String> appInfoMap, MSmartMapListener listener) {
        mUserManager.loginWithAccountAndAppInfo(account, password, pushToken, appInfoMap, listener);
    }

    @Override
    public void loginWithAccountAndAppInfo(String account, String password, String md5Pwd, String pushToken, Map<String, String> appInfoMap, MSmartMapListener listener) {
        // This is the six-argument counterpart of the overload above, with md5Pwd inserted in the
        // same position.
        mUserManager.loginWithAccountAndAppInfo(account,password,md5Pwd,pushToken,appInfoMap,listener);
    }

    @Override
    public void getVerifyCodeWithPhoneNum(String phoneNum, String type, MSmartListener listener) {
        mUserManager.getVerifyCodeWithPhoneNum(phoneNum, type, listener);
    }

    @Override
    public void registerWithPhoneNum(String phoneNum, String password, String verifyCode, String nickName, MSmartListener listener) {
        mUserManager.registerWithPhoneNum(phoneNum, password, verifyCode, nickName, listener);
    }

    @Override
    public void registerWithEmail(String email, String password, String nickName, MSmartListener listener) {
        mUserManager.registerWithEmail(email, password, nickName, listener);
    }

    @Override
    public void logout(MSmartListener listener) {
        mUserManager.logout(listener);
    }

    @Override
    public String getSessionId() {
        // Unlike the listener-based methods, this returns the delegate's value directly to the
        // caller.
        return mUserManager.getSessionId();
    }

    @Override
    public String getUserId() {
        return mUserManager.getUserId();
    }

    @Override
    public void resetEmailPwd(String loginAccount, MSmartListener listener) {
        mUserManager.resetEmailPwd(loginAccount, listener);
    }

    @Override
    public void resetPhonePwd(String mobile, String verifyCode, String newPassword, MSmartListener listener) {
        mUserManager.resetPhonePwd(mobile, verifyCode, newPassword, listener);
    }

    @Override
    public void modifyPassword(String oldPassword, String newPassword, MSmartListener listener) {
        mUserManager.modifyPassword(oldPassword, newPassword, listener);
    }


    @Override
    public void searchUserByAccount(String userAccount, MSmartMapListener listener) {
        mUserManager.searchUserByAccount(userAccount, listener);
    }

    @Override
    public void modifyUserMobile(String password, String newMobile, String verifyCode, MSmartListener listener) {
        mUserManager.modifyUserMobile(password, newMobile, verifyCode, listener);
    }

    @Override
    public void loginQQ(String accessToken, String openId,String pushToken, String nickName, MSmartMapListener listener) {
        mUserManager.loginQQ(accessToken, openId, pushToken,nickName, listener);
    }

    @Override
    public void loginQQWithAppInfo(String accessToken, String openId, String pushToken, String nickName, Map<String, String> appInfoMap, MSmartMapListener listener) {
        mUserManager.loginQQWithAppInfo(accessToken, openId, pushToken, nickName, appInfoMap, listener);
    }

    @Override
    public void loginWeChat(String accessToken, String openId, String pushToken, String nickName, MSmartMapListener listener) {
        mUserManager.loginWeChat(accessToken, openId, pushToken,nickName, listener);
    }

    @Override
    public void loginWeChatWithAppInfo(String accessToken, String openId, String pushToken, String nickName, Map<String, String> appInfoMap, MSmartMapListener listener) {
        mUserManager.loginWeChatWithAppInfo(accessToken, openId, pushToken, nickName, appInfoMap, listener);
    }

    @Override
    public void updateUserSession(MSmartListener listener){
        mUserManager.updateUserSession(listener);
    }

    /**
     * Both queryAppUpdateInfo overloads forward to their own counterparts. This one reports
     * through a list listener, while the no-argument form further down reports through a map
     * listener.
     */
    @Override
    public void queryAppUpdateInfo(String deviceType, String appMainVersion, MSmartListListener listener) {
        mUserManager.queryAppUpdateInfo(deviceType, appMainVersion, listener);
    }

    @Override
    public void queryThirdPluginUpdateInfo(String appMainVersion, MSmartListListener listener) {
        mUserManager.queryThirdPluginUpdateInfo(appMainVersion, listener);
    }

    @Override
    public void getAppInfo(String deviceType, String versionCode,String appMainVersion, String appEnterprise, String appModel, MSmartMapListener listener) {
        // The five strings are all of type String, so only their order ties each one to its
        // parameter on the delegate.
        mUserManager.getAppInfo(deviceType, versionCode, appMainVersion,appEnterprise,appModel, listener);
    }

    @Override
    public void queryAppUpdateInfo(MSmartMapListener listener) {
        mUserManager.queryAppUpdateInfo(listener);
    }
}
