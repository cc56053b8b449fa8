/*
 * Wraps a Manager entity by reference and exposes it whole, plus its id through getManagerId,
 * which needs a non-null entity.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.content.Manager;

import java.io.Serializable;

/**
 * 设备管理组
 */
public class DataManager implements Serializable {
    private Manager mManager;

    public DataManager(Manager manager) {
        mManager = manager;
    }

    public Manager getManagerEntity() {
        return mManager;
    }

    public Long getManagerId() {
        return mManager.getId();
    }
}
