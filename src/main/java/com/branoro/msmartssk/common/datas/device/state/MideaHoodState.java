/*
 * Holds a range hood's state (device type 0xB6). fromBytes reads work status, the floodlight bit,
 * a minutes-and-seconds work timer and the gear from fixed byte positions. getBytes writes work
 * status, floodlight and gear back into a 31-byte command. setWorkstatus also resets the gear and
 * floodlight as power changes, and compare relies on the base class.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaHoodState extends DataDeviceState {

    public final static byte FLOODLIGHT_OFF = 0;
    /**
     * Only the high bit of byte 4 carries the floodlight, so it is kept as 0 or -128.
     */
    public final static byte FLOODLIGHT_ON = -128; // 1000 0000

    public final static byte GEAR_1 = 1;
    public final static byte GEAR_2 = 2;
    public final static byte GEAR_3 = 3;
    public final static byte GEAR_4 = 4;

    public final static byte WORK_STATUS_POWER_ON = 1;
    public final static byte WORK_STATUS_POWER_OFF = 0;
    public final static byte WORK_STATUS_UNCHILDLOCK = 1;
    public final static byte WORK_STATUS_CHILDLOCK = 5;

    public final static byte MODE_HOT_WASHING = 1;
    public final static byte MODE_ALL_OFF = 0;
    public final static byte MODE_INTELLIGENT_SMOKING = 2;
    public final static byte MODE_NONINTELLIGENT_SMOKING = 3;
    private byte floodlight;
    private byte gear;
    private byte workstatus;
    private byte workMin;
    private byte workSecond;
    private byte lock;
    private byte mode;

    public MideaHoodState() {
        super();
        deviceType = (byte) 0xB6;
        requestType = 100;
    }

    public byte getWorkstatus() {
        return workstatus;
    }

    public byte getGear() {
        return gear;
    }

    public byte getFloodlight() {
        return floodlight;
    }

    public byte getWorkMinute() {
        return workMin;
    }

    public byte getWorkSecond() {
        return workSecond;
    }

    public void setWorkstatus(byte workstatus) {
        // Power on turns the floodlight off and gives a zero gear the default GEAR_3. Power off
        // turns the floodlight off and always resets the gear to GEAR_3. Other values, such as
        // WORK_STATUS_CHILDLOCK, are only stored.
        this.workstatus = workstatus;
        if (workstatus == WORK_STATUS_POWER_ON) {
            if (gear  == 0){
                this.gear = GEAR_3;  // 默认挡位
            }
            floodlight = FLOODLIGHT_OFF;
        }else if (workstatus == WORK_STATUS_POWER_OFF){
            floodlight = FLOODLIGHT_OFF;
            this.gear = GEAR_3;
        }
    }

    public void setGear(byte gear) {
        this.gear = gear;
    }

    public void setFloodlight(byte floodlight) {
        this.floodlight = floodlight;
    }

    @Override
    public void fromBytes(byte[] bytes, int messageTypeCode) {

        // There is no length check, so the array needs at least 8 bytes; a shorter one throws
        // ArrayIndexOutOfBoundsException. messageTypeCode is not used.
        if (bytes != null) {
            this.workstatus = bytes[3];
            // Masking with 0x80 keeps only the floodlight bit; for example, 0x81 becomes -128
            // (FLOODLIGHT_ON).
            this.floodlight = (byte) (bytes[4] & 0x80);
            this.workMin = bytes[5];
            this.workSecond = bytes[6];
            this.gear = bytes[7];
        }
    }

    @Override
    public byte[] getBytes() {
        byte[] commandByte = new byte[31];
        commandByte[3] = workstatus;
        // Always sets the low bit of byte 4 as well as the floodlight bit, so ON is sent as 0x81
        // and OFF as 0x01.
        commandByte[4] = (byte) (floodlight | 0x01);
        commandByte[7] = gear;
        return commandByte;
    }

    @Override
    public int compare(DataDeviceState to) {
        // Adds nothing, so two hood states are compared by the base-class rules.
        return super.compare(to);
    }

    public static MideaHoodState fromUartData(UartDataFormat uartDataFormat) {
        // A null frame gives null; otherwise the decode follows fromBytes, including its need for
        // 8 bytes.
        if (uartDataFormat != null) {
            byte messageTypeCode = uartDataFormat.messageTypeCode;
            MideaHoodState state = new MideaHoodState();
            state.fromBytes(uartDataFormat.message, messageTypeCode);
            return state;
        } else {
            return null;
        }
    }
}
