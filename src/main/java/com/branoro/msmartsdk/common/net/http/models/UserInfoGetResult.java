/*
 * Holds a user's profile reply and can turn it into the SDK's User object. Most fields stay
 * strings, including sex and age; only id is a long, and it reads 0 when absent.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.content.User;

import java.io.Serializable;

/**
 * 用户资料
 */
public class UserInfoGetResult implements Serializable {
    private long id;
    private String nickname;
    private String loginAccount;
    private String email;
    private String mobile;
    private String sex;
    private String age;
    private String address;
    private String phone;
    private String signature;
    private String profilePicUrl;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getSignature() {
        return signature;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public User getUser() {
        // phone and signature are not passed on. The User argument order is id, nickname,
        // loginAccount, sex, age, address, profilePicUrl, email, mobile, so reordering these
        // arguments would silently swap values.
        return new User(id, nickname, loginAccount, sex, age, address, profilePicUrl, email, mobile);
    }
}
