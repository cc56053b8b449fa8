/*
 * Holds an MDV unit's settings as nine public byte fields, with constants whose mode and fan-speed
 * values are distinct single bits. compare reports whether another state differs in any of those
 * fields. fromBytes and getBytes defer entirely to DataDeviceState, so those nine fields are
 * neither filled nor written by them, and nothing in this class assigns them.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaMDVState extends DataDeviceState{

    public static final byte POWER_OFF = 0x00;
    public static final byte POWER_ON = (byte)0x80;
    public static final byte MODE_FANS = 0x01;
    public static final byte MODE_DRY = 0x02;
    public static final byte MODE_HEAT = 0x04;
    public static final byte MODE_COOL = 0x08;
    public static final byte MODE_AUTO = 0x10;
    public static final byte FANSPEED_AUTO = (byte)0x80;
    public static final byte FANSPEED_HIGH = 0x01;
    public static final byte FANSPEED_MID = 0x02;
    public static final byte FANSPEED_LOW = 0x04;
    public static final byte FANSPEED_NOPOLAR_OFF = 0x00;
    public static final byte EXTRA_HEAT_ON = 0x02;
    public static final byte EXTRA_HEAT_OFF = 0x00;
    public static final byte EXTRA_SWING_ON = 0x04;
    public static final byte EXTRA_SWING_OFF = 0x00;
    public static final byte EXTRA_VENTILATION_OFF = 0x00;
    public static final byte EXTRA_VENTILATION_ON = 0x08;
    public static final byte EXTRA_ECO_ON = 0x01;
    public static final byte EXTRA_ECO_OFF = 0x00;

    public byte power;
    public byte mode;
    public byte temperature;
    public byte fanspeed;
    public byte fanspeedNopolar;
    public byte extraHeat;
    public byte extraSwing;
    public byte extraVentilation;
    public byte extraEco;

    public MideaMDVState() {
        deviceType = (byte)0xCC;
        requestType = 100;
    }

    /**
     * Returns null for a null frame. Otherwise the new state's fields are whatever the inherited
     * fromBytes sets.
     */
    public static MideaMDVState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null) return null;
        byte messageTypeCode = uartDataFormat.messageTypeCode;

        MideaMDVState mdvState = new MideaMDVState();
        mdvState.fromBytes(uartDataFormat.message, messageTypeCode);

        return mdvState;
    }

    /**
     * Returns 2 when the argument is null or not exactly this class, so a subclass counts as
     * different. Returns 0 when all nine fields match, and 1 as soon as one differs. Fields are
     * checked in the order shown, and checking stops at the first mismatch. For example, two
     * states differing only in extraSwing give 1, and comparing with a MideaPlugState gives 2.
     */
    public int compare(DataDeviceState dataDeviceState) {
        int ResultCode = 2;
        if(dataDeviceState != null && dataDeviceState.getClass().equals(this.getClass())) {
            ResultCode = 0;
            if(power != ((MideaMDVState)dataDeviceState).power) {
                ResultCode = 1;
            } else if(mode != ((MideaMDVState)dataDeviceState).mode) {
                ResultCode = 1;
            } else if(temperature != ((MideaMDVState)dataDeviceState).temperature) {
                ResultCode = 1;
            } else if(fanspeedNopolar != ((MideaMDVState)dataDeviceState).fanspeedNopolar) {
                ResultCode = 1;
            } else if(fanspeed != ((MideaMDVState)dataDeviceState).fanspeed) {
                ResultCode = 1;
            } else if(extraEco != ((MideaMDVState)dataDeviceState).extraEco) {
                ResultCode = 1;
            } else if(extraHeat != ((MideaMDVState)dataDeviceState).extraHeat) {
                ResultCode = 1;
            } else if(extraSwing != ((MideaMDVState)dataDeviceState).extraSwing) {
                ResultCode = 1;
            } else if(extraVentilation != ((MideaMDVState)dataDeviceState).extraVentilation) {
                ResultCode = 1;
            }
        }
        return ResultCode;
    }

    /**
     * Delegates parsing to DataDeviceState; none of this class's fields are set here.
     */
    public void fromBytes(byte[] bytes, int i) {
        super.fromBytes(bytes, i);
    }

    public byte[] getBytes() {
        return super.getBytes();
    }

}
