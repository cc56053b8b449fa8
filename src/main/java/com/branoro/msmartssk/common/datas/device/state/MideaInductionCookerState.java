/*
 * Holds an induction cooker's state as single bytes and converts it to and from byte arrays.
 * fromUartData builds a fresh state from a received UartDataFormat by passing its message body and
 * type code to fromBytes. fromBytes picks byte offsets by message type and fills only mode and
 * work status. getBytes and getQueryMessage go the other way. Both start with the same seven fixed
 * bytes; getBytes then lays out mode, gear, work status and the timer fields, while
 * getQueryMessage adds two fixed bytes and a trailing checksum from getCheckSum.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaInductionCookerState extends DataDeviceState {

    /**
     * 功率
     */
    private byte power;
    public static final byte POWER_ON = 0x10;
    public static final byte POWER_OFF = 0x11;

    /**
     * 锁定开关
     */
    private byte lock;
    public static final byte LOCK_ON = 0x12;
    public static final byte LOCK_OFF = 0x13;

    /**
     * 模式
     */
    private byte mode;
    public static final byte MODE_CHAFFY = 0x21;         //  炒菜
    public static final byte MODE_STIR_FRY = 0x22;       //  爆炒
    public static final byte MODE_HEAT_WATER = 0x23;     //  热水
    public static final byte MODE_STEW_SOUP = 0x24;      //  炖汤
    public static final byte MODE_FRYING = 0x25;         //  煎炸
    public static final byte MODE_COOKING = 0x26;        //  煮饭
    public static final byte MODE_COOK_PORRIDGE = 0x27;  //  煮粥
    public static final byte MODE_INSULATION = 0x28;     //  保温
    public static final byte MODE_HARD_FRY = 0x29;       //  煎
    public static final byte MODE_SOFT_FRY = 0x2a;       //  炸
    public static final byte MODE_FRIED_FRY = 0x2b;      //  纤炸
    public static final byte MODE_SLOW_FIRE = 0x2c;      //  文火
    public static final byte MODE_BRAISED = 0x2d;        //  红烧
    public static final byte MODE_STEW = 0x2e;           //  炖
    public static final byte MODE_BOIL = 0x2f;          //  煲
    public static final byte MODE_STABLE_TEMPERATURE = 0x30; //  恒温
    public static final byte MODE_STEW_MILK = 0x31;        // 炖奶
    public static final byte MODE_HEATING = 0x32;          // 蒸

    /**
     * 功率档位
     */
    private byte gear;
    public static final byte GEAR_120 = 0x01;
    public static final byte GEAR_300 = 0x02;
    public static final byte GEAR_500 = 0x03;
    public static final byte GEAR_800 = 0x04;
    public static final byte GEAR_1000 = 0x05;
    public static final byte GEAR_1200 = 0x06;
    public static final byte GEAR_1400 = 0x07;
    public static final byte GEAR_1600 = 0x08;
    public static final byte GEAR_1800 = 0x09;
    public static final byte GEAR_2100 = 0x10;

    /**
     * 工作状态
     */
    private byte workStatus;
    public static final byte WORKSTATUS_STANDBY = 0x00;
    public static final byte WORKSTATUS_APPOINTMENT = 0x01;
    public static final byte WORKSTATUS_WORKING = 0x02;
    public static final byte WORKSTATUS_INSULATION = 0x03;
    public static final byte WORKSTATUS_TIMING = 0x04;
    public static final byte WORKSTATUS_PAUSE = 0x05;


    /**
     * 预约开始时间
     */
    private byte appointHour;
    private byte appointMin;

    /**
     * 工作时间
     */

    private byte workHour;
    private byte workMin;

    /**
     * 维持定时时间
     */

    private byte keepPressHour;
    private byte keepPressMin;

    /**
     * 温度
     */
    private int temperature;


    /**
     * Every instance reports device type 0xEB and request type 100 through the fields it inherits
     * from DataDeviceState.
     */
    public MideaInductionCookerState() {
        deviceType = (byte)0xEB;
        requestType = 100;
    }


    /**
     * Returns null for a null frame. Otherwise it returns a new state whose fields come only from
     * fromBytes, so anything that call leaves unset stays at zero. The byte type code widens to
     * int with its sign, so codes from 0x80 upward reach fromBytes as negative numbers.
     */
    public static MideaInductionCookerState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null) return null;
        byte messageTypeCode = uartDataFormat.messageTypeCode;

        MideaInductionCookerState mideaInductionCookerState = new MideaInductionCookerState();
        mideaInductionCookerState.fromBytes(uartDataFormat.message, messageTypeCode);

        return mideaInductionCookerState;
    }

    /**
     * Adds every byte with byte arithmetic, so the sum wraps modulo 256. It then returns the
     * two's-complement negation, so all bytes plus the result sum to zero modulo 256. For the
     * query message the bytes sum to 562, which wraps to 0x32, and the result is 0xCE. A null
     * array gives 0.
     */
    protected static byte getCheckSum(byte[] arr) {
        if (arr != null) {
            byte checkSum = 0x00;
            for (int idx = 0; idx < arr.length; idx += 1) {
                checkSum += arr[idx];
            }

            checkSum = (byte) ((~checkSum) + 1);
            return checkSum;
        }
        return 0;
    }

    //请求报文
    public static byte[] getQueryMessage() {
        // Bytes 9 through 20 are left at zero, and the last byte is reserved for the checksum.
        byte[] message = new byte[22];
        message[0] = (byte) 0xAA;
        message[1] = (byte) 0x55;
        message[2] = (byte) 0x02;
        message[3] = (byte) 0x02;
        message[4] = (byte) 0x16;
        message[5] = (byte) 0x02;
        message[6] = (byte) 0x02;

        message[7] = (byte) 0x52;
        message[8] = (byte) 0xC3;

        // The checksum is taken over the whole array while its last byte is still zero, so that
        // slot adds nothing to the sum.
        byte checkSum = getCheckSum(message);
        message[message.length - 1] = checkSum;
        return message;
    }


    /**
     * Reads only mode and workStatus, and the other fields keep their values. Unknown message
     * types and a null body change nothing.
     */
    @Override
    public void fromBytes(byte[] messageBodyBytes, int messageType) {
        if (messageBodyBytes == null) return;

        // Type 0x02 takes mode from byte 7 and relies on the body holding at least 8 bytes.
        if (messageType == 0x02) {
            mode = messageBodyBytes[7];

        } else if (messageType == 0x03) {  //整机返回
            // A full-state reply (type 0x03) shorter than 49 bytes is ignored as a whole, so
            // neither field changes. Otherwise work status is at byte 10 and mode at byte 26.
            if(messageBodyBytes.length<49){
                return;
            }
            workStatus = messageBodyBytes[10];
            mode = messageBodyBytes[26];

        } else if (messageType == 0x04) {
            // Type 0x04 carries work status at byte 9, one offset earlier than in the full reply.
            workStatus = messageBodyBytes[9];
        }
    }

    /**
     * Builds a 33-byte array. It holds the seven leading bytes shared with getQueryMessage, then
     * mode, gear, work status and the appointment, work and keep-press times at fixed offsets,
     * with fixed values between them. Power, lock and temperature are not written, bytes 21 to 32
     * stay zero, and no checksum is added.
     */
    @Override
    public byte[] getBytes() {
        byte[] messageBodyBytes = new byte[33];

        messageBodyBytes[0] = (byte) 0xAA;
        messageBodyBytes[1] = (byte) 0x55;
        messageBodyBytes[2] = (byte) 0x02;
        messageBodyBytes[3] = (byte) 0x02;
        messageBodyBytes[4] = (byte) 0x16;
        messageBodyBytes[5] = (byte) 0x02;
        messageBodyBytes[6] = (byte) 0x02;

        messageBodyBytes[7] = mode;
        messageBodyBytes[8] = (byte) 0x27;
        messageBodyBytes[9] = (byte) 0x00;
        messageBodyBytes[10] = (byte) 0x00;
        messageBodyBytes[11] = gear;
        messageBodyBytes[12] = (byte) 0x00;
        messageBodyBytes[13] = workStatus;
        messageBodyBytes[14] = (byte) 0x00;
        messageBodyBytes[15] = appointHour;
        messageBodyBytes[16] = appointMin;
        messageBodyBytes[17] = workHour;
        messageBodyBytes[18] = workMin;
        messageBodyBytes[19] = keepPressHour;
        messageBodyBytes[20] = keepPressMin;


        return messageBodyBytes;
    }


    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public byte getLock() {
        return lock;
    }

    public void setLock(byte lock) {
        this.lock = lock;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getGear() {
        return gear;
    }

    public void setGear(byte gear) {
        this.gear = gear;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }

    public byte getAppointHour() {
        return appointHour;
    }

    /**
     * Sets only the appointment minute, the counterpart of getAppointMin; the hour is set by
     * setAppointHour.
     */
    public void setAppointTime(byte appointMin) {
        this.appointMin = appointMin;
    }

    public byte getAppointMin() {
        return appointMin;
    }

    public void setAppointHour(byte appointHour) {
        this.appointHour = appointHour;
    }

    public byte getWorkHour() {
        return workHour;
    }

    public void setWorkHour(byte workHour) {
        this.workHour = workHour;
    }

    public byte getWorkMin() {
        return workMin;
    }

    public void setWorkMin(byte workMin) {
        this.workMin = workMin;
    }

    public byte getKeepPressHour() {
        return keepPressHour;
    }

    public void setKeepPressHour(byte keepPressHour) {
        this.keepPressHour = keepPressHour;
    }

    public byte getKeepPressMin() {
        return keepPressMin;
    }

    public void setKeepPressMin(byte keepPressMin) {
        this.keepPressMin = keepPressMin;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }


}
