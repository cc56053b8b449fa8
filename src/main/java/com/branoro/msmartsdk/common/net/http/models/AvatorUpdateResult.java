/*
 * Holds the profile picture URL returned after an avatar upload, exposed by a single getter.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 上传头像的结果：头像地址
 */
public class AvatorUpdateResult implements Serializable {
    private String profilePicUrl;

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
