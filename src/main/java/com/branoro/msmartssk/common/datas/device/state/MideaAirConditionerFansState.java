/*
 * Holds an air-conditioner fan's power, mode, speed gear, swing pattern and current temperature.
 * It converts them to and from a 14-byte payload: power at 0, mode at 4, gear at 5, swing at 8 and
 * temperature at 12. fromUartData parses a received UartDataFormat into a new state through
 * fromBytes, and getBytes builds the payload for sending. compare reports whether two states
 * differ in their settable fields.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaAirConditionerFansState extends DataDeviceState {
    public static final byte POWER_ON = 0x01;
    public static final byte POWER_OFF = 0x02;

    //-------------------------工作模式-------------------------
    public static final byte MODE_HEAT_WIND = 0x10; //加热风
    public static final byte MODE_NORMAL_WIND = 1;  //常规风
    public static final byte MODE_COOL_WIND = 0x20; //冷风（制冷风）

    //-------------------------风速档位-------------------------
    public static final byte GEAR_HIGH = 0x04;     //高风速
    public static final byte GEAR_LOW = 1;        //低风速
    public static final byte GEAR_MID = 0x02;      //中风速

    //-------------------------扫风-------------------------
    public static final byte SWING_TYPE_OFF = 0x02;        //关闭扫风
    /**
     * Up-down, left-right and all-direction swings lie inside the 0x1c mask that fromBytes keeps,
     * while off is recognised from the low two bits of byte 8.
     */
    public static final byte SWING_TYPE_UP_DOWN = 0x08;    //上下扫风
    public static final byte SWING_TYPE_LEFT_RIGHT = 0x04; //左右扫风
    public static final byte SWING_TYPE_W = 0x10;          //上下左右扫风

    private byte power;
    private byte mode;
    private byte gear;
    private byte swingType;
    /**
     * Filled only by fromBytes; getBytes never writes it and compare ignores it.
     */
    public byte curTemp;

    public MideaAirConditionerFansState() {
        this.deviceType = (byte) 0xFE;
        this.requestType = REQUEST_TYPE_FULL;
    }

    public static MideaAirConditionerFansState fromUartData(UartDataFormat data) {
        MideaAirConditionerFansState state = null;
        if (data != null) {
            byte typeCode = data.messageTypeCode;
            byte[] stateData = data.message;

            state = new MideaAirConditionerFansState();
            // The type code goes into the offset parameter, which fromBytes does not read; a null
            // data yields a null state.
            state.fromBytes(stateData, typeCode);
        }
        return state;
    }

    @Override
    public int compare(DataDeviceState param) {
        // Needs exactly the same class, so null or a subclass instance gives UNKNOWN; a difference
        // in current temperature alone still counts as FIT.
        if (param != null && param.getClass().equals(getClass())) {
            if (power != ((MideaAirConditionerFansState) param).power)
                return FLAG_COMPARE_UNFIT;
            else if (mode != ((MideaAirConditionerFansState) param).mode)
                return FLAG_COMPARE_UNFIT;
            else if (gear != ((MideaAirConditionerFansState) param).gear)
                return FLAG_COMPARE_UNFIT;
            else if (swingType != ((MideaAirConditionerFansState) param).swingType)
                return FLAG_COMPARE_UNFIT;
            return FLAG_COMPARE_FIT;
        }
        return FLAG_COMPARE_UNKNOWN;
    }

    @Override
    public void fromBytes(byte[] bytes, int offset) {
        // Payloads shorter than 14 bytes, or null, leave every field unchanged.
        if (bytes != null && bytes.length >= 14) {
            this.power = bytes[0];
            this.mode = bytes[4];
            this.gear = bytes[5];
            // Low two bits equal to 0x02 mean swing off; otherwise bits 2-4 give the pattern, so
            // 0x09 yields 0x08 (up-down) and 0x0A yields off.
            byte dz = (byte) (bytes[8] & 0x03);
            if (dz == 0x02) {
                this.swingType = 0x02;
            } else {
                this.swingType = (byte) (bytes[8] & 0x1c);
            }

            this.curTemp = bytes[12];
        }
    }

    @Override
    public byte[] getBytes() {
        byte[] result = new byte[14];
        result[0] = this.power;
        result[4] = this.mode;
        result[5] = this.gear;
        // Sets bit 0 on any pattern other than off, matching what fromBytes reads: up-down 0x08
        // goes out as 0x09 and reads back as 0x08. Unwritten positions, including temperature at
        // 12, stay zero.
        if (this.swingType != 0x02)
            result[8] = (byte) (0x01 | this.swingType);
        else
            result[8] = 0x02;
        return result;
    }

    public byte getCurTemp() {
        return this.curTemp;
    }

    public byte getGear() {
        return this.gear;
    }

    public byte getMode() {
        return this.mode;
    }

    public byte getPower() {
        return this.power;
    }

    public byte getSwingType() {
        return this.swingType;
    }

    public void setGear(byte value) {
        this.gear = value;
    }

    public void setMode(byte value) {
        this.mode = value;
    }

    public void setPower(byte value) {
        this.power = value;
    }

    public void setSwingType(byte value) {
        this.swingType = value;
    }

    @Override
    public String toString() {
        StringBuffer message = new StringBuffer();

        message.append("class:").append("MideaAirConditionerFansState").append(",").append("state:{")
                .append("power:").append(this.power).append(",")
                .append("mode:").append(this.mode).append(",")
                .append("gear:").append(this.gear).append(",")
                .append("swingType:").append(this.swingType).append(",")
                .append("curTemp:").append(curTemp)
                .append("}");

        return message.toString();
    }
}
