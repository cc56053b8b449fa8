/*
 * Holds the users a device is shared with, and turns each entry into a DataUser for the SDK.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.branoro.msmartsdk.common.datas.DataUser;

import java.io.Serializable;
import java.util.List;

/**
 * 设备被分享给的用户
 */
public class ShareUserListGetResult implements Serializable {
    private List<Container> list;

    public List<Container> getList() {
        return list;
    }

    public static class Container implements Serializable {
        //设备ID
        private String applianceId;
        //被分享用户的ID
        private String id;
        private String nickname;
        private String email;
        private String mobile;

        public String getApplianceId() {
            return applianceId;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public DataUser getDataUser() {
            // The id must be numeric for Long.parseLong. The account falls back to email only when
            // mobile is null, so an empty mobile string is still used as the account.
            DataUser dataUser = new DataUser(Long.parseLong(id), mobile == null ? email : mobile, nickname);
            // Email and mobile are both also set on the user entity, whichever of them became the
            // account.
            dataUser.getUserEntity().setUser_email(email);
            dataUser.getUserEntity().setUser_mobile(mobile);
            return dataUser;
        }
    }
}
