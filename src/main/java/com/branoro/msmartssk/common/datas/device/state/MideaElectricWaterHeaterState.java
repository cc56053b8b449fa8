/*
 * Holds an electric water heater's state (device type 0xE2). It decodes received frames into
 * power, mode, target temperature, current temperature and a second water value, and it builds
 * outgoing command frames. The setters do more than store a field: each one also writes into one
 * shared 8-byte command buffer, and getBytes returns that buffer unchanged, so the last setter
 * called decides the command code in byte 0. assemblyUart applies name/value parameter maps
 * through these setters and wraps the buffer as a type-2 frame, or sends a type-3 query instead.
 * fromUartData builds a new state from a received frame.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;

public class MideaElectricWaterHeaterState extends DataDeviceState{

    //电源
    public static final byte POWER_ON = 0x01;
    public static final byte POWER_OFF = 0x00;

    //模式
    public static final byte MODE_PEAK_VALLEY = -128;
    public static final byte MODE_FAST_WASH = 2;
    public static final byte MODE_HALF_HEAT = 4;
    public static final byte MODE_E_PLUG = 1;
    public static final byte MODE_FULL_HEAT = 8;
    public static final byte MODE_WINTER = 32;
    public static final byte MODE_SUMMER = 16;
    public static final byte MODE_POWER_SAVING = 64;

    private byte power;
    private byte mode;
    private byte temperature;
    /**
     * A long-lived buffer that is never cleared between commands, so a byte set by an earlier
     * setter stays in later commands; for example, byte 3 keeps -128 after any setTemperature
     * call. Being transient, it is left out of Java serialization.
     */
    private transient byte[] commandByte=new byte[8];

    //当前温度
    private byte curTemp;

    public byte getCurTemp() {
        return curTemp;
    }

    public byte getHeatWaterLevel() {
        return heatWaterLevel;
    }

    //水温2
    private byte heatWaterLevel;

    public MideaElectricWaterHeaterState() {
        super();
        deviceType=(byte) 0xE2;
        requestType=100;
    }

    public byte getPower() {
        return power;
    }

    public byte getMode() {
        return mode;
    }

    public byte getTemperature() {
        return temperature;
    }

    /**
     * ON writes command code 1 and OFF writes code 2, both with byte 1 set to 1. Any other value
     * updates the field but leaves the buffer as it was.
     */
    public void setPower(byte power) {
        this.power = power;
        if ( power == POWER_ON)
        {
            commandByte[0]=1;
            commandByte[1]=1;
        }else if (power == POWER_OFF)
        {
            commandByte[0]=2;
            commandByte[1]=1;
        }
    }

    /**
     * Command code 4 carries the mode in byte 2 and the stored target temperature in byte 5, so
     * changing the mode also resends the current temperature.
     */
    public void setMode(byte mode) {
        this.mode = mode;
        commandByte[0]=4;
        commandByte[1]=1;
        commandByte[2]=mode;
        commandByte[5]=temperature;
    }

    /**
     * Writes the same layout as setMode, using the stored mode, and also sets byte 3 to -128
     * (0x80).
     */
    public void setTemperature(byte temperature) {
        this.temperature = temperature;
        commandByte[0]=4;
        commandByte[1]=1;
        commandByte[2]=mode;
        commandByte[3]=-128;
        commandByte[5]=temperature;
    }


    /**
     * A two-byte payload that assemblyUart sends with message type 3.
     */
    public static byte[] getQueryMessage() {
        return new byte[]{(byte)1, (byte)1};
    }

    @Override
    public void fromBytes(byte[] bytes, int messageTypeCode) {
        if (bytes != null ) {
            // Types 3, 2 and 4 use the long layout and need more than 13 bytes. Type 0x15 uses a
            // short layout and needs more than 7 bytes. Any other type, or a shorter array, leaves
            // every field unchanged.
            if ((messageTypeCode == 0x03 || messageTypeCode == 2 || messageTypeCode == 4) && bytes.length > 13)
            {
                // Only the lowest bit of byte 2 is power, so 0x03 decodes as 1 (POWER_ON).
                power=(byte) (bytes[2] & 0x01);
                mode=bytes[7];
                temperature=bytes[11];
                //07 04 07 00 00 1E 00 00 A2 00 02 3E 01 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00
                //01 01 03 00 00 1E 00 00 A2 00 02 3E 01 00 00 00 00 00 00 00 00 00 00 0000 00 00 00 00 00 00 00 00
                curTemp=bytes[4];
                heatWaterLevel=bytes[5];
            }else if (messageTypeCode==0x15 && bytes.length > 7)
            {
                // In the 0x15 layout, power is the whole of byte 1, with no mask.
                power=bytes[1];
                mode=bytes[2];
                temperature=bytes[5];
            }
        }
    }

    @Override
    public byte[] getBytes() {
        // Returns the live buffer itself, so a caller that writes into it changes the next command
        // too.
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
                // A "read" value is checked before the name, so it sends a query at once. Changes
                // made by earlier entries stay in the fields and the buffer but are not sent.
                if (value != null && value.toLowerCase().equals("read")) {
                    uartDataFormat.message = getQueryMessage();
                    uartDataFormat.messageTypeCode = 3;
                    return uartDataFormat.toBytes();
                }
                if ("power".equals(name))
                {
                    if ("POWER_ON".equalsIgnoreCase(value))
                    {
                        setPower(POWER_ON);
                    }else if ("POWER_OFF".equalsIgnoreCase(value))
                    {
                        setPower(POWER_OFF);
                    }
                }
                else if ("temperature".equals(name))
                {
                    // A null or non-numeric value throws here, and the catch makes the whole call
                    // return null.
                    try {
                        // "+n" adds to the stored temperature, "-n" subtracts from it, and
                        // anything else sets it outright. For example, 28 with "+5" gives 33,
                        // which the range check then turns into 26.
                        if (value.contains("+")) {
                            String adjustTepatureVal = value.replace("+", "");
                            temperature += Byte.valueOf(adjustTepatureVal);
                        } else if (value.contains("-")) {
                            String adjustTepatureVal = value.replace("-", "");
                            temperature -= Byte.valueOf(adjustTepatureVal);
                        } else {
                            temperature = Byte.valueOf(value);
                        }
                        // A result outside 15..30 is replaced by 26, not clamped to the nearest
                        // limit.
                        if (temperature<15 || temperature>30){
                            temperature=26;
                        }
                        setTemperature(temperature);
                    }catch (Exception e){
                        return null;
                    }
                }
            }

            //Success
            uartDataFormat.message=getBytes();
            // Sends the buffer as the setters left it. If no entry changed anything, it holds
            // whatever earlier calls wrote, or all zeros on a fresh instance.
            uartDataFormat.messageTypeCode=2;

            return uartDataFormat.toBytes();
        }
        return null;
    }

    /**
     * 与 from compre to;
     * 0 : same
     * 1 : different
     * 2 : (to) not this type
     */
    @Override
    public int compare(DataDeviceState to) {
        // Checks only power, mode and target temperature; curTemp and heatWaterLevel do not count.
        if (to==null || !to.getClass().equals(this.getClass())) {
            return  2;
        }
        MideaElectricWaterHeaterState state = (MideaElectricWaterHeaterState)to;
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
        return 0;
    }

    // decode to state
    public static MideaElectricWaterHeaterState fromUartData(UartDataFormat uartDataFormat)
    {
        // A message that does not fit either layout yields a state whose fields are all zero.
        if (uartDataFormat != null )
        {
            byte messageTypeCode = uartDataFormat.messageTypeCode;
            MideaElectricWaterHeaterState state=new MideaElectricWaterHeaterState();
            state.fromBytes(uartDataFormat.message,messageTypeCode);
            return state;

        }else
        {
            return null;
        }
    }

}
