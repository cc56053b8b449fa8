/*
 * Owner-deleted-device push: parsed and reported exactly as a share cancellation, under code 6020.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * PUSH - 主人删除了设备（appliance/owner/delete）：报文体同取消共享
 */
public class DataPushApplianceOwnerDelete extends DataPushApplianceUserShareCancel {

    @Override
    public int getPushCode() {
        return 6020;
    }
}
