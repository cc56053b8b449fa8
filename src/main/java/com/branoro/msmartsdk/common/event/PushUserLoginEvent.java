/*
 * Event wrapping a parsed logged-in-elsewhere push with its tips text.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataPushUserLogin;

/**
 * 用户登录推送
 */
public class PushUserLoginEvent {
    private DataPushUserLogin mDataPush;

    public PushUserLoginEvent(DataPushUserLogin dataPush) {
        mDataPush = dataPush;
    }

    public DataPushUserLogin getDataPush() {
        return mDataPush;
    }
}
