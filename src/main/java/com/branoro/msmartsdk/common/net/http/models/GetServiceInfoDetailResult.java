package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 一条服务（报修、安装）记录
 */
public class GetServiceInfoDetailResult implements Serializable {
    private String id;
    private String serviceItem;
    private String productType;
    private String name;
    private String mobile;
    private String address;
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
