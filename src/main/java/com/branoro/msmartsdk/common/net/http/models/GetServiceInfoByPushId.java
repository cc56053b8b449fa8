/*
 * Holds one service record fetched for a push. Gson renames several JSON keys onto clearer field
 * names.
 */
package com.branoro.msmartsdk.common.net.http.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 推送所指的服务（报修、安装）记录
 */
public class GetServiceInfoByPushId implements Serializable {
    /**
     * The JSON keys sinfoRecordId, prodId, customerName, phone and cstatus fill id, productType,
     * name, mobile and status.
     */
    @SerializedName("sinfoRecordId")
    private String id;
    private String serviceItem;
    @SerializedName("prodId")
    private String productType;
    @SerializedName("customerName")
    private String name;
    @SerializedName("phone")
    private String mobile;
    private String address;
    /**
     * status keeps the raw cstatus string and is not mapped to any meaning here.
     */
    @SerializedName("cstatus")
    private String status;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getServiceItem() {
        return serviceItem;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }
}
