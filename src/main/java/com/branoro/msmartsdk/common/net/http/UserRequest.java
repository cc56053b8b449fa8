/*
 * Builds the request parameters for user account calls, such as verification codes, the login
 * variants, registration, password reset and change, profile edits, friends, device sharing, push
 * tokens and third-party login. Each method turns a command from Urls into a URL with
 * generateCommand, starts from a base parameter set, adds its own fields and converts the set with
 * getRequestParams into a RequestParams for the async HTTP client. The account-entry calls start
 * from getBaseParams and add appId and the app source themselves, while the rest start from
 * getBaseParamsIn. Passwords always go through a Util SHA-256 or AES helper, and most calls also
 * send an iampwd value built from a double MD5 of the password. The methods share no state of
 * their own beyond the inherited sdk, need no set call order, and send nothing themselves.
 */
package com.branoro.msmartsdk.common.net.http;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.RegularManager;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

/**
 * Stateless builder: each call makes a fresh parameter set, so one instance can serve any number
 * of requests.
 */
public class UserRequest extends MSmartAPI {


    /**
     * 获取验证码
     *
     * @param loginMobile       手机号
     * @param messageCodeAction 验证类型
     */
    public RequestParams getVerifyCode(String loginMobile, String messageCodeAction) {
        String url = generateCommand(Urls.command_get_mobile_verify);
        // Started from getBaseParams, so appId is added explicitly on the next line, as in every
        // getBaseParams call here.
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("mobile", loginMobile);
        // The caller-supplied action string is sent unchanged as type, so the caller picks which
        // verification flow the code is for.
        mParams.put("type", messageCodeAction);
        return getRequestParams(mParams);
    }

    /**
     * 获取登录Id
     */
    public RequestParams getLoginId(String loginAccount) {
        String url = generateCommand(Urls.command_get_login_id);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("clientType", sdk.getClientType());
        mParams.put("loginAccount", loginAccount);
        mParams.put("src", sdk.getAppSrc());
        return getRequestParams(mParams);
    }

    /**
     * 获取用户登录
     *
     * @param loginAccount 用户登录账号
     * @param password     用户登录密码
     */
    public RequestParams getUserLogin(String loginAccount, String password) {

        String url = generateCommand(Urls.command_login);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("clientType", sdk.getClientType());
        mParams.put("loginAccount", loginAccount);

        // Two password forms are sent: password is encodeSHA256Ex of the plain text, and iampwd is
        // encodeSHA256Ex of MD5(MD5(password)).
        mParams.put("password", Util.encodeSHA256Ex(password));
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        mParams.put("iampwd", Util.encodeSHA256Ex(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        // Without a push token this login sends the literal string "false" and push type "1".
        mParams.put("pushToken", "false");
        mParams.put("pushType", "1");
        mParams.put("src", sdk.getAppSrc());
        return getRequestParams(mParams);
    }

    /**
     * 用户登陆 带pushtoken信息
     *
     * @param iampwd 密码的md5加密后的加密结果
     */
    public RequestParams getUserLoginWithPushToken(String loginAccount, String password, String iampwd, String pushToken) {
        String url = generateCommand(Urls.command_login);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("clientType", sdk.getClientType());
        mParams.put("loginAccount", loginAccount);
        // An empty or null pushToken becomes "false", which matches getUserLogin.
        mParams.put("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        mParams.put("pushType", "1");
        mParams.put("src", sdk.getAppSrc());
        // This variant uses encodePasswordAfterSHA256 rather than encodeSHA256Ex for the password.
        mParams.put("password", Util.encodePasswordAfterSHA256(password));
        // iampwd is optional here and is left out when empty; if given, it is MD5-hashed once more
        // before encoding, so a caller passing MD5(password) ends up with the same double-MD5 base
        // as getUserLogin.
        if (!TextUtils.isEmpty(iampwd)) {
            mParams.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(iampwd)));
        }
        return getRequestParams(mParams);
    }

    /**
     * 用户登陆 带pushtoken信息 + appInfo
     *
     * @param iampwd 密码的md5加密后的加密结果
     */
    public RequestParams getUserLoginWithAppInfo(String loginAccount, String password, String iampwd, String pushToken, Map<String, String> appInfoMap) {
        String url = generateCommand(Urls.command_login);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("clientType", sdk.getClientType());
        mParams.put("loginAccount", loginAccount);
        mParams.put("pushToken", TextUtils.isEmpty(pushToken) ? "false" : pushToken);
        mParams.put("pushType", "1");
        mParams.put("src", sdk.getAppSrc());
        mParams.put("password", Util.encodePasswordAfterSHA256(password));
        if (!TextUtils.isEmpty(iampwd)) {
            mParams.put("iampwd", Util.encodePasswordAfterSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(iampwd)));
        }
        /**
         * 添加appInfo
         */
        if (appInfoMap != null && appInfoMap.size() > 0) {
            for (Map.Entry<String, String> entrySet : appInfoMap.entrySet()) {
                mParams.put(entrySet.getKey(), entrySet.getValue());
            }
        }
        return getRequestParams(mParams);
    }

    /**
     * 用户登陆
     *
     * @param mobile 手机号或邮箱
     * @param token  token
     */
    public RequestParams getUserLoginMidea(String mobile, String token) {
        String url = generateCommand(Urls.command_login_midea);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("src", sdk.getAppSrc());
        mParams.put("clientType", sdk.getClientType());
        mParams.put("token", token);
        // The same argument is sent as mobile when RegularManager accepts it as a mobile number,
        // and as email otherwise, so exactly one of the two keys is present.
        if (RegularManager.checkMobileNumber(mobile)) {
            mParams.put("mobile", mobile);
        } else {
            mParams.put("email", mobile);
        }
        return getRequestParams(mParams);
    }


    /**
     * 用户登陆退出
     */
    public RequestParams getUserLogout() {
        String url = generateCommand(Urls.command_logout);
        // No extra fields are added; logout relies only on what getBaseParamsIn supplies.
        MSmartParameters mParams = getBaseParamsIn(url);
        return getRequestParams(mParams);
    }


    /**
     * 注册手机号用户
     */
    public RequestParams getUserMobileRegister(String mobile, String verifyCode, String nickName, String password) {
        String url = generateCommand(Urls.command_register_mobile);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("appSrc", sdk.getAppSrc());
        mParams.put("mobile", mobile);
        mParams.put("verifyCode", verifyCode);
        mParams.put("nickname", nickName);
        // Registration hashes with encodeSHA256, not the Ex variant used by getUserLogin, and
        // sends iampwd as SHA-256 of MD5(MD5(password)).
        mParams.put("password", Util.encodeSHA256(password));
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        mParams.put("iampwd", Util.encodeSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        return getRequestParams(mParams);
    }

    /**
     * 注册邮箱用户
     */
    public RequestParams getUserEmailRegister(String email, String nickName, String password) {
        String url = generateCommand(Urls.command_register_email);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("appSrc", sdk.getAppSrc());
        mParams.put("email", email);
        mParams.put("nickname", nickName);
        // Same two password forms as mobile registration; no verification code is sent for email.
        mParams.put("password", Util.encodeSHA256(password));
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        mParams.put("iampwd", Util.encodeSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        return getRequestParams(mParams);
    }

    /**
     * 注册手机号用户
     */
    public RequestParams getUserMobileRegisterMidea(String mobile, String password, String nickName, String token) {
        String url = generateCommand(Urls.command_register_mobile_midea);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        // The source is sent under src here, while the other two registration calls use appSrc.
        mParams.put("src", sdk.getAppSrc());
        mParams.put("password", Util.encodeSHA256(password));
        mParams.put("nickname", nickName);
        mParams.put("token", token);
        // Mobile-or-email choice works as in getUserLoginMidea.
        if (RegularManager.checkMobileNumber(mobile)) {
            mParams.put("mobile", mobile);
        } else {
            mParams.put("email", mobile);
        }
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        mParams.put("iampwd", Util.encodeSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        return getRequestParams(mParams);
    }

    /**
     * 获取用户信息
     */
    public RequestParams getUserInfo() {
        String url = generateCommand(Urls.command_user_info_get);
        MSmartParameters mParams = getBaseParamsIn(url);
        return getRequestParams(mParams);
    }


    /**
     * 重置邮箱用户密码
     */
    public RequestParams getResetEmailPwd(String loginAccount) {
        String url = generateCommand(Urls.command_reset_email_pwd);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("src", sdk.getAppSrc());
        // Only the account is sent; no new password is part of this request.
        mParams.put("loginAccount", loginAccount);
        return getRequestParams(mParams);
    }

    /**
     * 验证短信验证码
     */
    public RequestParams getMobileVerify(String mobile, String verifyCode) {
        // Checks a code against the reset-verify command; resetId in getResetMobilePwd is a
        // separate argument the caller must supply.
        String url = generateCommand(Urls.command_reset_mobile_verify);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("src", sdk.getAppSrc());
        mParams.put("mobile", mobile);
        mParams.put("verifyCode", verifyCode);
        return getRequestParams(mParams);
    }

    /**
     * 重置手机用户密码
     */
    public RequestParams getResetMobilePwd(String mobile, String resetId, String password) {
        String url = generateCommand(Urls.command_reset_mobile_pwd);
        MSmartParameters mParams = getBaseParams(url);
        mParams.put("appId", sdk.getAppId());
        mParams.put("src", sdk.getAppSrc());
        mParams.put("mobile", mobile);
        mParams.put("resetId", resetId);
        // The new password is sent in the same two hashed forms used by registration.
        mParams.put("password", Util.encodeSHA256(password));
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        mParams.put("iampwd", Util.encodeSHA256(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        return getRequestParams(mParams);
    }


    /**
     * 修改用户登录密码
     */
    public RequestParams modifyPassword(String oldPassword, String newPassword) {
        String url = generateCommand(Urls.command_modify_password);
        // Session-based call: the account is not sent, only the old and new passwords.
        MSmartParameters mParams = getBaseParamsIn(url);
        // Both passwords are encoded with encodeAES128Ex, and newIampwd is encodeAES128Ex of
        // MD5(MD5(newPassword)); no old iampwd is sent.
        mParams.put("oldPassword", Util.encodeAES128Ex(oldPassword));
        mParams.put("newPassword", Util.encodeAES128Ex(newPassword));
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(newPassword);
        mParams.put("newIampwd", Util.encodeAES128Ex(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        return getRequestParams(mParams);
    }

    /**
     * 根据手机或者邮箱查询用户信息
     */
    public RequestParams searchUserByAccount(String accout) {
        String url = generateCommand(Urls.command_get_userinfo_by_account);
        MSmartParameters mParams = getBaseParamsIn(url);
        // The single argument may be a phone number or an email and goes out as loginAccount
        // either way.
        mParams.put("loginAccount", accout);
        return getRequestParams(mParams);
    }


    /**
     * 修改绑定手机
     */
    public RequestParams modifyMobile(String password, String newMobile, String code) {
        String url = generateCommand(Urls.command_user_mobile_modify);
        MSmartParameters mParams = getBaseParamsIn(url);
        // Uses encodeAES128, not the Ex variant in modifyPassword, for both password and iampwd.
        mParams.put("password", Util.encodeAES128(password));
        String stringPwd = EncodeAndDecodeUtils.getInstance().encodeMD5(password);
        mParams.put("iampwd", Util.encodeAES128(EncodeAndDecodeUtils.getInstance().encodeMD5(stringPwd)));
        mParams.put("newMobile", newMobile);
        mParams.put("verifyCode", code);
        return getRequestParams(mParams);
    }

    /**
     * 获取好友列表
     */
    public RequestParams getFriendsList() {
        String url = generateCommand(Urls.command_user_friend_list_get);
        MSmartParameters mParams = getBaseParamsIn(url);
        return getRequestParams(mParams);
    }

    /**
     * 添加好友申请
     */
    public RequestParams addFriendRequest(String account) {
        String url = generateCommand(Urls.command_user_friend_add_send);
        MSmartParameters mParams = getBaseParamsIn(url);
        mParams.put("loginAccount", account);
        return getRequestParams(mParams);
    }

    /**
     * 确认添加好友申请请求
     */
    public RequestParams addFriendResponse(String account, boolean isAccess) {
        String url = generateCommand(Urls.command_user_friend_add_response);
        MSmartParameters mParams = getBaseParamsIn(url);
        mParams.put("loginAccount", account);
        // The boolean is mapped to "1" for accept and "0" for reject.
        if (isAccess) {
            mParams.put("accept", "1");
        } else {
            mParams.put("accept", "0");
        }
        return getRequestParams(mParams);
    }

    /**
     * 获取与设备共享的用户列表
     */
    public RequestParams getShareUserList(List<String> deviceIdList) {
        String url = generateCommand(Urls.command_appliance_share_user_list);
        MSmartParameters mParams = getBaseParamsIn(url);
        // Joins the ids with commas, then trims the trailing comma; for example ["a","b"] builds
        // "a,b," and sends "a,b". An empty list sends an empty string.
        String deviceIds = "";
        for (String s : deviceIdList) {
            deviceIds += s + ",";
        }
        // 去掉末尾的逗号
        if (deviceIds.length() > 0) {
            deviceIds = deviceIds.substring(0, deviceIds.length() - 1);
        }
        mParams.put("applianceIds", deviceIds);
        return getRequestParams(mParams);
    }

    /**
     * 修改用户头像
     */
    public RequestParams uploadUserAvatar(File file) {
        String fileUrl = generateCommand(Urls.command_user_profile_pic_upload);
        MSmartParameters mParams = getBaseParamsIn(fileUrl);
        // The file is attached to the RequestParams after conversion, not to mParams, with content
        // type image/jpeg under the key pic.
        RequestParams requestParams = getRequestParams(mParams);
        try {
            requestParams.put("pic", file, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    /**
     * 修改用户信息
     */
    public RequestParams modifyUserInfo(String nickName, boolean sexIsBoy, String age, String address, String phone, String signature) {
        String url = generateCommand(Urls.command_user_info_modify);
        MSmartParameters mParams = getBaseParamsIn(url);
        // Empty or null text fields are left out, so only the fields supplied are sent.
        if (!TextUtils.isEmpty(nickName)) {
            mParams.put("nickname", nickName);
        }
        // sex is always sent: "1" when sexIsBoy is true and "2" otherwise, so leaving the flag
        // false sets "2".
        if (sexIsBoy) {
            mParams.put("sex", "1");
        } else {
            mParams.put("sex", "2");
        }

        if (!TextUtils.isEmpty(age)) {
            mParams.put("age", age);
        }

        if (!TextUtils.isEmpty(address)) {
            mParams.put("address", address);
        }

        if (!TextUtils.isEmpty(phone)) {
            mParams.put("phone", phone);
        }

        if (!TextUtils.isEmpty(signature)) {
            mParams.put("signature", signature);
        }
        return getRequestParams(mParams);
    }

    /**
     * 更新用户pushToken
     */
    public RequestParams updatePushToken(String pushToken) {
        String url = generateCommand(Urls.command_user_push_token_update);
        MSmartParameters mParams = getBaseParamsIn(url);
        mParams.put("pushToken", pushToken);
        // Push type is fixed at "1", as in the login calls.
        mParams.put("pushType", "1");
        return getRequestParams(mParams);
    }

    /**
     * 更新用户Session
     */
    public RequestParams updateUserSession() {
        // Carries no fields beyond what getBaseParamsIn supplies.
        String url = generateCommand(Urls.command_user_session_update);
        MSmartParameters mParams = getBaseParamsIn(url);
        return getRequestParams(mParams);
    }

    /**
     * 第三方登录
     */
    public RequestParams thirdLogin(String tAccessToken, String thirdUID, String thirdNickName, int src, String pushToken) {
        String url = generateCommand(Urls.command_user_third_login);
        MSmartParameters params = getBaseParams(url);
        // src is the caller's int here, unlike the other calls, which take it from
        // sdk.getAppSrc().
        params.put("src", src);
        params.put("tAccessToken", tAccessToken);
        params.put("thirdNickName", thirdNickName);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        // The third-party UID is encrypted with eaesWithKey under the app key from the MSmartSDK
        // singleton before it is sent.
        params.put("thirdUID", EncodeAndDecodeUtils.getInstance().eaesWithKey(thirdUID, MSmartSDK.getInstance().getAppKey()));
        // Unlike the password logins, an empty pushToken is left out here rather than sent as
        // "false".
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("pushToken", pushToken);
        }
        return getRequestParams(params);
    }

    /**
     * 第三方登录 + appInfo
     */
    public RequestParams thirdLoginWithAppInfo(String tAccessToken, String thirdUID, String thirdNickName, int src, String pushToken, Map<String, String> appInfoMap) {
        String url = generateCommand(Urls.command_user_third_login);
        MSmartParameters params = getBaseParams(url);
        params.put("src", src);
        params.put("tAccessToken", tAccessToken);
        params.put("thirdNickName", thirdNickName);
        params.put("appId", sdk.getAppId());
        params.put("clientType", sdk.getClientType());
        params.put("thirdUID", EncodeAndDecodeUtils.getInstance().eaesWithKey(thirdUID, MSmartSDK.getInstance().getAppKey()));
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("pushToken", pushToken);
        }
        /**
         * 添加appInfo
         */
        if (appInfoMap != null && appInfoMap.size() > 0) {
            for (Map.Entry<String, String> entrySet : appInfoMap.entrySet()) {
                params.put(entrySet.getKey(), entrySet.getValue());
            }
        }
        return getRequestParams(params);
    }

    public RequestParams getCode(String appAccessToken, String time) {
        String url = generateCommand(Urls.command_user_get_code);
        MSmartParameters params = getBaseParamsIn(url);

        // appAccessToken is sent under the key mobile and time under the key token, exactly as
        // written.
        params.put("mobile", appAccessToken);
        params.put("token", time);
        return getRequestParams(params);
    }
}
