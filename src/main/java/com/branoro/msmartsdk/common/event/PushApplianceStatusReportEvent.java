/*
 * Event wrapping a parsed device status push, whose response map carries the appliance ID and the
 * hex message.
 */
package com.branoro.msmartsdk.common.event;

import com.branoro.msmartsdk.common.datas.DataPushApplianceStatusReport;

/**
 * 设备状态上报推送
 */
public class PushApplianceStatusReportEvent {
    private DataPushApplianceStatusReport mDataPush;

    public PushApplianceStatusReportEvent(DataPushApplianceStatusReport dataPush) {
        mDataPush = dataPush;
    }

    public DataPushApplianceStatusReport getDataPush() {
        return mDataPush;
    }
}
