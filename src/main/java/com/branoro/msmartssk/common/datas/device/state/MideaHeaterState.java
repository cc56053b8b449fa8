/*
 * Holds an electric heater's state (device type 0xFB): power, mode, gear, target temperature and
 * current temperature. Unlike a shared-buffer design, getBytes builds a new command array from the
 * fields on every call. Temperatures travel on the wire with an offset of 41, which fromBytes
 * takes off and getBytes adds back. assemblyUart updates power, mode and gear straight into the
 * fields from name/value maps, then serializes them as a type-2 frame, unless a "read" value asks
 * for a type-3 query. fromUartData decodes a received frame into a new state.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;

public class MideaHeaterState extends DataDeviceState {

    //电源
    public static final byte POWER_ON = 0x01;
    public static final byte POWER_OFF = 0x02;

    //模式
    public static final byte MODE_RAPID_HEATING = 0x08;
    public static final byte MODE_NORMAL = 0x07;
    public static final byte MODE_POWER_SAVING = 0x02;
    public static final byte MODE_ANTIFREEZE = 0x04;

    private byte power;
    private byte mode;
    private byte gear;

    private byte temperature;
    //当前温度
    private byte curTemp;

    public byte getGear() {
        return gear;
    }

    public byte getTemperature() {
        return temperature;
    }

    public byte getCurTemp() {
        return curTemp;
    }

    public MideaHeaterState() {
        super();
        deviceType=(byte) 0xFB;
        requestType=100;
    }

    public byte getPower() {
        return power;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    public byte getMode() {
        return mode;
    }

    public void setPower(byte power) {
        this.power = power;

    }

    public void setGear(byte gear) {
        this.gear = gear;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public void fromBytes(byte[] bytes, int messageTypeCode) {
        // Needs at least 14 bytes because current temperature sits at index 13. Null or shorter
        // input leaves the fields unchanged, and messageTypeCode is not used.
        if (bytes != null && bytes.length >= 14)
        {
            power=bytes[0];
            mode=bytes[4];
            gear=bytes[5];
            // The wire value is the temperature plus 41; for example, byte 67 decodes as 26.
            temperature=(byte) (bytes[6]-41);
            curTemp=(byte) (bytes[13]-41);
        }
    }

    @Override
    public byte[] getBytes() {
        // A new 15-byte array each call, with only indices 0, 4, 5 and 6 set. curTemp is never
        // sent.
        byte[] commandByte= new byte[15];
        commandByte[0]=power;
        commandByte[4]=mode;
        commandByte[5]=gear;
        // Adds back the 41 offset, so a temperature of 26 is sent as 67.
        commandByte[6]=(byte) (temperature+41);
        return commandByte;
    }


    @Override
    public byte[] assemblyUart(List<Map<String, Object>> params) {
        UartDataFormat uartDataFormat= new UartDataFormat();
        uartDataFormat.deviceType=deviceType;
        if (params != null)
        {
            for(Map<String, Object> c : params)
            {
                String name = (String)c.get("name");
                String value = (String)c.get("value");

                // Entries with a null name or value are skipped rather than failing the call.
                if (name == null || value == null) {
                    continue;
                }

                // A "read" entry returns a query frame at once. Earlier entries have already
                // changed the fields, but they are not sent.
                if (value!=null && value.toLowerCase().equals("read")) {
                    uartDataFormat.message = getQueryMessage();
                    uartDataFormat.messageTypeCode = 3;
                    return uartDataFormat.toBytes();
                }
                if (name.equals("power"))
                {
                    // Matching ignores case because of toUpperCase. An unknown value leaves power
                    // unchanged, and mode below works the same way.
                    if (value.toUpperCase().equals("POWER_ON"))
                    {
                        power=POWER_ON;
                    }else if (value.toUpperCase().equals("POWER_OFF"))
                    {
                        power=POWER_OFF;
                    }
                }
                else if (name.equals("mode"))
                {
                    if (value.toUpperCase().equals("MODE_NORMAL"))
                    {
                        mode=MODE_NORMAL;
                    }else if (value.toUpperCase().equals("MODE_ANTIFREEZE"))
                    {
                        mode=MODE_ANTIFREEZE;
                    }else if (value.toUpperCase().equals("MODE_POWER_SAVING"))
                    {
                        mode=MODE_POWER_SAVING;
                    }else if (value.toUpperCase().equals("MODE_RAPID_HEATING"))
                    {
                        mode=MODE_RAPID_HEATING;
                    }
                }else if (name.equals("gear"))
                {
                    try {
                        // A string of digits only sets the gear outright, while "+n" or "-n"
                        // adjusts it. An empty string matches the pattern, then Byte.valueOf
                        // throws and the call returns null. Text with no digits-only form and no
                        // sign leaves the gear as it was before the clamp.
                        if (value.matches("^[0-9]*$")) {
                            gear = Byte.valueOf(value);
                        } else if (value.contains("+")) {
                            String adjustGearVal = value.replace("+", "");
                            gear += Byte.valueOf(adjustGearVal);
                        } else if (value.contains("-")) {
                            String adjustSpeedVal = value.replace("-", "");
                            gear -= Byte.valueOf(adjustSpeedVal);
                        }
                        // Clamps the result to 1..10; for example, gear 9 with "+3" gives 12,
                        // which becomes 10.
                        if (gear<=10) {
                            if (gear < 1) {
                                gear = 1;
                            }
                        } else {
                            gear = 10;
                        }
                    } catch (Exception e) {
                        // Any parse failure in the gear value makes the whole call return null,
                        // and no frame is sent.
                        return null;
                    }
                }
            }

        }

        //Success
        uartDataFormat.message=getBytes();
        // Also reached when params is null, so the frame then carries the current fields, all zero
        // on a fresh state.
        uartDataFormat.messageTypeCode=2;

        return uartDataFormat.toBytes();

    }

    /**
     * 与 from compre to;
     * 0 : same
     * 1 : different
     * 2 : (to) not this type
     */
    @Override
    public int compare(DataDeviceState to) {
        // Compares power, mode, target temperature and gear in that order and returns at the first
        // difference; curTemp is ignored.
        if (to==null || !this.getClass().equals(to.getClass())) {
            return  2;
        }
        MideaHeaterState state = (MideaHeaterState)to;
        if (this.power != state.power)
        {
            return 1;
        }
        if (this.mode != state.mode)
        {
            return 1;
        }
        if (this.temperature != state.temperature)
        {
            return 1;
        }
        if (this.gear != state.gear)
        {
            return 1;
        }
        return 0;
    }

    // decode to state
    public static MideaHeaterState fromUartData(UartDataFormat uartDataFormat)
    {
        // The state is decoded from the frame's message. A message under 14 bytes leaves every
        // field at zero.
        if (uartDataFormat != null )
        {
            byte messageTypeCode = uartDataFormat.messageTypeCode;
            MideaHeaterState state=new MideaHeaterState();
            state.fromBytes(uartDataFormat.message,messageTypeCode);
            return state;

        }else
        {
            return null;
        }

    }
}
