/*
 * Holds a smart plug's on/off byte and builds outgoing frames from name/value command maps.
 * assemblyUart either returns a query frame when a read command is present, or applies power
 * commands to this object and returns a control frame carrying getBytes. fromBytes takes power
 * from different offsets by message type. compare reports whether another plug's power differs.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MideaPlugState extends DataDeviceState {

    public static final byte POWER_NONE = (byte) 0xFF;
    public static final byte POWER_OFF = 0x00;
    public static final byte POWER_ON = 0x01;

    private byte power;

    public MideaPlugState() {
        deviceType = (byte) 0x10;
        requestType = 100;
    }

    public static MideaPlugState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null) return null;
        byte messageTypeCode = uartDataFormat.messageTypeCode;

        MideaPlugState plugState = new MideaPlugState();
        plugState.fromBytes(uartDataFormat.message, messageTypeCode);

        return plugState;
    }

    public static byte[] getQeuryMessage() {
        byte[] message = new byte[1];
        message[0] = (byte) 0x01;
        return message;
    }

    /**
     * Walks the maps in order and skips any without both name and value. A value of "read" in any
     * case returns at once a frame of type 0x03 with getQeuryMessage as body. Power set by earlier
     * entries stays on this object but is not sent. A name of exactly "power" with value POWER_ON
     * or POWER_OFF, in any case, sets power; other values leave it. Example: one map {name: power,
     * value: power_on} yields a type 0x02 frame whose body is the single byte 0x01.
     */
    public byte[] assemblyUart(List<Map<String, Object>> list){
        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = deviceType;

        if(list != null){
            Iterator<Map<String, Object>> iterator = list.iterator();
            while (iterator.hasNext()){
                Map<String, Object> map = iterator.next();
                String name = (String)map.get("name");
                String value = (String)map.get("value");
                if(name != null && value != null){
                    if(value.toLowerCase().equals("read")){
                        uartDataFormat.message = getQeuryMessage();
                        uartDataFormat.messageTypeCode = 0x03;
                        return uartDataFormat.toBytes();
                    }
                }else {
                    continue;
                }
                if(name.equals("power")){
                    if(value.toUpperCase().equals("POWER_ON")){
                        power = POWER_ON;
                    }else if(value.toUpperCase().equals("POWER_OFF")){
                        power = POWER_OFF;
                    }
                }
            }
        }
        uartDataFormat.message = getBytes();
        uartDataFormat.messageTypeCode = 0x02;
        return uartDataFormat.toBytes();
    }

    public int compare(DataDeviceState dataDeviceState) {
        int ResultCode = 2;
        if(dataDeviceState != null && dataDeviceState.getClass().equals(this.getClass())) {
            ResultCode = 0;
            if(power != ((MideaPlugState)dataDeviceState).power) {
                ResultCode = 1;
            }
        }
        return ResultCode;
    }

    @Override
    public void fromBytes(byte[] messageBodyBytes, int messageType) {
        if (messageBodyBytes == null) return;
        // Type 0x15 carries power in byte 0, the same one-byte layout getBytes produces.
        if (messageType == 0x15 && messageBodyBytes.length > 0) {
            power = messageBodyBytes[0];
        } else if (messageType == 0x03 || messageType == 0x02 || messageType == 0x04){
            if(messageBodyBytes.length > 10){
                power = messageBodyBytes[1];
            }
        }
    }

    @Override
    public byte[] getBytes() {
        byte[] messageBodyBytes = new byte[1];
        messageBodyBytes[0] = power;
        return messageBodyBytes;
    }

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

}
