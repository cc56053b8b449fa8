package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/**
 * 新增服务（报修、安装）记录的结果
 */
public class AddServiceInfoResult implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
