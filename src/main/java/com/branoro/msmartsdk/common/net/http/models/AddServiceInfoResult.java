/*
 * Holds the id of a newly added service record, which Gson reads from the sinfoRecordId key.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 新增服务（报修、安装）记录的结果
 */
public class AddServiceInfoResult implements Serializable {
    @SerializedName("sinfoRecordId")
    private String id;

    public String getId() {
        return id;
    }
}
