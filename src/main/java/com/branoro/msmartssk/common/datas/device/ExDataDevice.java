/*
 * Holds a device's identity and status fields, and turns payloads into framed UART messages sent
 * through the DeviceStateManager singleton. Subclasses set deviceType and a state object for their
 * category. They then build payload bytes and pass them to sendDataMessage, with type code 2 for
 * control and 3 for query. The state field is transient, so after Java deserialization it is null
 * until a subclass's setDefaultState recreates it.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.DataDeviceState;
import com.branoro.msmartssk.common.net.UartDataFormat;
import com.branoro.msmartssk.common.util.Util;
import com.branoro.msmartssk.openapi.device.DeviceStateManager;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

/**
 * 扩展的设备信息（不可直接使用，需使用子类并包含相关设备状态实例）
 */

public class ExDataDevice implements Serializable {
    /**
     * 设备的唯一标识ID
     */
    public String deviceID;

    /**
     * 设备的昵称
     */
    public String deviceName;

    /**
     * 设备的品类号
     */
    public byte deviceType;

    /**
     * 设备的型号
     */
    public short deviceSubType;

    /**
     * 设备的SSID
     */
    public String deviceSSID;

    /**
     * 设备是否已添加到我的家
     */
    public boolean isAdded;

    /**
     * 设备是否已激活
     */
    public boolean isActivated;

    /**
     * 设备是否在线
     */
    public boolean isOnline;

    /**
     * 设备的状态实例（需在子类中实例化）
     */
    public transient DataDeviceState state;

    /**
     * 请求设备来获取状态（需使用继承类中与其品类对应的查询方法来获取状态数据）
     */
    public int getStates(){
        // This base query uses the generic state's static payload; the air conditioner and dryer
        // override it with their own payloads.
        byte[] message = DataDeviceState.getQueryMessage();
        return sendDataMessage((byte) 3, message);
    }

    /**
     * 向设备发送控制命令（需使用继承类中与其品类对应的控制方法来下发指令）
     */
    protected int sendDataMessage(byte messageTypeCode, byte[] message){
        // The frame carries the device category and the message type with the payload, and only
        // its serialized bytes are handed to the manager.
        UartDataFormat dataFormat = new UartDataFormat();
        dataFormat.deviceType = deviceType;
        dataFormat.messageTypeCode = messageTypeCode;
        dataFormat.message = message;
        byte[] transData = dataFormat.toBytes();
        //为sequenceId分配一个随机数
        int sequenceId = 0;
        // nextInt(10000) yields 0 to 9999 and the loop rejects 0, so the id is 1 to 9999, which
        // fits the short cast below without overflow.
        while (sequenceId <= 0){
            sequenceId = new Random().nextInt(10000);
        }
        // Returns the manager's int result; the subclasses' control setters are void and discard
        // it.
        return DeviceStateManager.getInstance().sendDataMessage(deviceID,
                (short) sequenceId,
                transData,
                false);
    }

    /**
     * 设置默认状态（在控制设备时，因设备状态实例为空而新建时使用）
     */
    protected void setDefaultState(){

    }

    /**
     * 使用预先准备好的控制数据向设备进行控制
     */
    @Deprecated
    public void setStates(DataDeviceState deviceState){
        // A null state sends nothing; otherwise the state's full byte form goes out as a control
        // message (type 2).
        if(deviceState != null){
            byte[] message = deviceState.getBytes();
            sendDataMessage((byte) 2, message);
        }
    }

    public ExDataDevice(){
    }

    /**
     * A null map leaves every field at its default. A missing Boolean or Short entry throws
     * NullPointerException on unboxing, and a wrong value type throws ClassCastException. The
     * subclasses shown overwrite deviceType right after this call.
     */
    public ExDataDevice(Map<String, Object> map){
        if(map != null) {
            deviceID = (String) map.get("deviceID");
            deviceName = (String) map.get("deviceName");
            deviceType = Util.hexStringToByte((String) map.get("deviceType"));
            deviceSubType = (Short) map.get("deviceSubType");
            deviceSSID = (String) map.get("deviceSSID");
            isAdded = (Boolean) map.get("isAdded");
            isActivated = (Boolean) map.get("isActivated");
            isOnline = (Boolean) map.get("isOnline");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("deviceId:").append(deviceID).append(",");
        sb.append("deviceName:").append(deviceName).append(",");
        // deviceType prints as a signed byte, so 0xAC appears as -84.
        sb.append("deviceType:").append(deviceType).append(",");
        sb.append("deviceSubType:").append(deviceSubType).append(",");
        sb.append("deviceSSID:").append(deviceSSID).append(",");
        sb.append("isAdded:").append(isAdded).append(",");
        sb.append("isActivated:").append(isActivated).append(",");
        sb.append("isOnline:").append(isOnline);
        sb.append("}");
        return sb.toString();
    }
}
