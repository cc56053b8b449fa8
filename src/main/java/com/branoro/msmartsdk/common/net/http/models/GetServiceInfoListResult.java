/*
 * Holds a list of service records, each parsed as a GetServiceInfoDetailResult.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;
import java.util.List;

/**
 * 服务（报修、安装）记录列表
 */
public class GetServiceInfoListResult implements Serializable {
    private List<GetServiceInfoDetailResult> list;

    public List<GetServiceInfoDetailResult> getList() {
        return list;
    }
}
