/*
 * Holds one account's login details (account name, plain and MD5 forms of the password, and a push
 * token) as public fields the constructor fills.
 */
package com.branoro.ai.b2b.datas;

@SuppressWarnings("unused")
public class AccountInfo {

    // 账号
    public String mAccount;

    // 密码
    public String mPassword;

    // MD5加密后的密码
    public String mMd5Password;

    // PushToken
    public String mPushToken;

    public AccountInfo(String account, String password, String md5Password, String pushToken) {
        this.mAccount = account;
        this.mPassword = password;
        this.mMd5Password = md5Password;
        this.mPushToken = pushToken;
    }

}
