/*
 * Device-offline push: reuses the online parsing and response map, differing only in push code
 * 6003.
 */
package com.branoro.msmartsdk.common.datas;

/**
 * PUSH - 设备下线（appliance/online/status/off）：报文体同设备上线
 */
public class DataPushApplianceOnlineStatusOff extends DataPushApplianceOnlineStatusOn {

    @Override
    public int getPushCode() {
        return 6003;
    }
}
