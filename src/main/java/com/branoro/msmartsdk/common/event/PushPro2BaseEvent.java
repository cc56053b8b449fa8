/*
 * Event wrapping a parsed pass-through push whose body is kept verbatim.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataPushPro2Base;

/**
 * 透传推送
 */
public class PushPro2BaseEvent {
    private DataPushPro2Base mDataPush;

    public PushPro2BaseEvent(DataPushPro2Base dataPush) {
        mDataPush = dataPush;
    }

    public DataPushPro2Base getDataPush() {
        return mDataPush;
    }
}
