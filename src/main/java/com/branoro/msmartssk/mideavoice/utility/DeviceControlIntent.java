/*
 * Serializable holder describing a device to control: its id, name, type, a message id, a list of
 * function ids and a device state. toString gives a compact brace-delimited dump of every field
 * except the state.
 */
package com.branoro.msmartssk.mideavoice.utility;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;

import java.io.Serializable;
import java.util.List;

public class DeviceControlIntent implements Serializable {
    public String deviceId;
    public String deviceName;
    public byte deviceType;
    public short messageId;
    public List<Integer> funcIds;
    public DataDeviceState tempState;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{")
                .append("deviceId:" + deviceId)
                .append(",")
                .append("deviceName:" + deviceName)
                .append(",")
                .append("deviceType:" + deviceType)
                .append(",")
                .append("messageId:" + messageId)
                .append(",");
        // A null list prints "funcIds:null"; otherwise the ids are comma-joined, e.g. [3, 5] gives
        // "funcIds:[3,5]" and an empty list gives "funcIds:[]".
        if (funcIds == null) {
            sb.append("funcIds:null");
        } else {
            sb.append("funcIds:[");
            for (int id : funcIds) {
                sb.append(id + ",");
            }
            if (!funcIds.isEmpty()) {
                // Removes the comma left after the last id; this is skipped for an empty list,
                // where the last comma belongs after messageId.
                sb.deleteCharAt(sb.lastIndexOf(","));
            }
            sb.append("]");
        }
        sb.append("}");
        return sb.toString();
    }
}
