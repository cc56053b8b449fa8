/*
 * Models an air purifier's state and converts it to and from raw UART frames. fromUartData builds
 * a new state and hands the frame's message and type code to fromBytes. fromBytes unpacks the
 * power, mode, anion and fan speed bit fields, and for types 0x02 to 0x04 also PM2.5, TVOC and the
 * shutdown timer. assemblyUart applies name/value control entries to the fields, then packs the
 * whole state with getBytes into a type 0x02 frame, or returns a type 0x03 query frame built by
 * getQueryMessage. compare checks only the four control fields.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 美的空气净化器状态定义
 */
public class MideaAirPurifierState extends DataDeviceState {
    //电源
    public final static byte POWER_OFF = 0x00;//关
    public final static byte POWER_ON = 0x01;//开

    //工作模式
    public final static byte MODE_AUTO  = 0x10;//自动
    public final static byte MODE_MANUAL = 0x20;//手动
    public final static byte MODE_SLEEP = 0x30;//睡眠

    //负氧离子
    public final static byte ANION_OFF  = 0x00;//关
    public final static byte ANION_ON   = 0x40;//开

    //风速
    public final static byte FANSPEED_MUTE  = 0x14;//静音
    public final static byte FANSPEED_LOW   = 0x28;//低
    public final static byte FANSPEED_MID   = 0x3c;//中
    public final static byte FANSPEED_HIGH  = 0x50;//高
    public final static byte FANSPEED_AUTO  = 0x66;//自动
    public final static byte FANSPEED_FIXED = 0x65;//定速

    //定时关机开关切换
    public final static byte SCHEDULE_CLOSE_TIME_SWITCHER_ON  = 0x00 - 0x80;//开
    public final static byte SCHEDULE_CLOSE_TIME_SWITCHER_OFF = 0xFF - 0x80;//关

    //提示音
    public final static byte BUZZER_OFF = 0x00;
    public final static byte BUZZER_ON  = 0x40;

    private byte anion;//负氧离子；0x00：关；0x40：开
    private byte fanspeed;//风速；0x14：静音；0x28：低；0x3C：中；0x50：高；0x66：自动；0x65：定速
    private byte mode;//工作模式：手动模式：0x20、自动模式：0x10、睡眠模式:0x30
    private byte power;//电源开关；0：关；1：开；
    /**
     * Set from bit 7 of message byte 3; getBytes writes it back into that bit, above the fan
     * speed.
     */
    private boolean scheduleTimeValidate;//定时关机时间是否生效
    /**
     * Taken from bit 7 of byte 5; getBytes uses it to choose which base value is ORed into byte 5.
     */
    private boolean scheduleCloseTimeSwitcher;//定时关机开关
    /**
     * Minutes; getBytes splits it into whole hours, quarter hours and a remainder spread across
     * bytes 5 and 6.
     */
    private int scheduleCloseTime;//定时关机时间（分钟）
    private int pm25;//pm2.5
    private int tvoc;//空气质量

    public MideaAirPurifierState()
    {
        // deviceType is copied into every frame that assemblyUart builds.
        deviceType = -4;
        requestType = 0x64;
    }

    public static MideaAirPurifierState fromUartData(UartDataFormat uartDataFormat)
    {
        // For a short or null message, fromBytes changes nothing, so the returned state keeps
        // default zero fields.
        if (uartDataFormat == null) return null;
        int msgType = uartDataFormat.messageTypeCode;
        MideaAirPurifierState state = new MideaAirPurifierState();
        state.fromBytes(uartDataFormat.message, msgType);
        return state;
    }

    /**
     * controlJson到设备实体类的转换
     */
    @Override
    public byte[] assemblyUart(List<Map<String, Object>> controlList)
    {
        UartDataFormat uartDataFormat = new UartDataFormat();
        uartDataFormat.deviceType = deviceType;
        if (controlList != null && !controlList.isEmpty())
        {
            // Entries are applied in list order, so a later entry for the same name overrides an
            // earlier one. Unknown names or values are ignored, and name and value must be strings
            // or the casts throw.
            for (Map<String, Object> map : controlList)
            {
                String name = (String)map.get("name");
                String value = (String)map.get("value");
                if (name != null && value != null)
                {
                    // A "read" value in any entry, whatever its name, returns a query frame at
                    // once; fields changed by earlier entries stay changed on this object but are
                    // not sent.
                    if (value.toLowerCase().equals("read"))
                    {
                        uartDataFormat.message = getQueryMessage();
                        uartDataFormat.messageTypeCode = 0x03;
                        return uartDataFormat.toBytes();
                    }

                    if (name.equals("power"))
                    {
                        if (value.toUpperCase().equals("POWER_ON"))
                            power = POWER_ON;
                        else if (value.toUpperCase().equals("POWER_OFF"))
                            power = POWER_OFF;
                    }
                    else if (name.equals("mode"))
                    {
                        if (value.toUpperCase().equals("MODE_AUTO"))
                            mode = MODE_AUTO;
                        else if (value.toUpperCase().equals("MODE_MANUAL"))
                            mode = MODE_MANUAL;
                        else if (value.toUpperCase().equals("MODE_SLEEP"))
                            mode = MODE_SLEEP;
                    }
                    else if (name.equals("anion"))
                    {
                        if (value.toUpperCase().equals("ANION_ON"))
                            anion = ANION_ON;
                        else if (value.toUpperCase().equals("ANION_OFF"))
                            anion = ANION_OFF;
                    }
                    else if (name.equals("fanspeed"))
                    {
                        if (value.toUpperCase().equals("FANSPEED_AUTO"))
                            fanspeed = FANSPEED_AUTO;
                        else if (value.toUpperCase().equals("FANSPEED_FIXED"))
                            fanspeed = FANSPEED_FIXED;
                        else if (value.toUpperCase().equals("FANSPEED_HIGH"))
                            fanspeed = FANSPEED_HIGH;
                        else if (value.toUpperCase().equals("FANSPEED_MID"))
                            fanspeed = FANSPEED_MID;
                        else if (value.toUpperCase().equals("FANSPEED_LOW"))
                            fanspeed = FANSPEED_LOW;
                        else if (value.toUpperCase().equals("FANSPEED_MUTE"))
                            fanspeed = FANSPEED_MUTE;
                    }
                }
            }
        }

        // The control frame always carries the full current state, so fields not named in the list
        // are sent with their existing values.
        uartDataFormat.message = getBytes();
        uartDataFormat.messageTypeCode = 0x02;

        return uartDataFormat.toBytes();
    }

    /**
     * 与指定设备实体进行当前状态比较
     * @return 相同为0，不同为1，类型不同为2
     */
    @Override
    public int compare(DataDeviceState state)
    {
        // Only power, anion, mode and fan speed are compared, so differences in the timer, PM2.5
        // or TVOC still yield 0.
        if (state == null || !state.getClass().equals(this.getClass()))
            return 2;

        if (this.power != ((MideaAirPurifierState)state).power)
            return 1;

        if (this.anion != ((MideaAirPurifierState)state).anion)
            return 1;

        if (this.mode != ((MideaAirPurifierState)state).mode)
            return 1;

        if (this.fanspeed != ((MideaAirPurifierState)state).fanspeed)
            return 1;

        return 0;
    }

    /**
     * 从字节组拆分设置
     */
    @Override
    public void fromBytes(byte[] bytes, int msgType)
    {
        // Fewer than 22 bytes leaves every field untouched.
        if (bytes == null || bytes.length < 22) return;

        // Power is bit 0 of byte 1, mode is the high nibble of byte 2, anion is bit 6 of byte 9,
        // and fan speed is the low seven bits of byte 3, whose bit 7 is the timer flag read below.
        power = (byte)(bytes[1] & 0x01);
        mode = (byte)(bytes[2] & 0xf0);
        anion = (byte)(bytes[9] & 0x40);
        fanspeed = (byte)(bytes[3] & 0x7f);

        if (msgType == 0x03 || msgType == 0x02 || msgType == 0x04)
        {
            // PM2.5 is little-endian over byte 13 (low, read unsigned) and byte 14 (high); for
            // example, byte 14 = 0x01 and byte 13 = 0x2C give 256 + 44 = 300.
            pm25 = bytes[14] * 0x100 >= 0 ? bytes[14] * 0x100 : bytes[14] * 0x100 + 0x100;
            pm25 += bytes[13] >= 0 ? bytes[13] : bytes[13] + 0x100;
            tvoc = bytes[15];

            if ((bytes[3] & 0x80) == 0x80)
                setScheduleTimeValidate(true);
            else
                setScheduleTimeValidate(false);

            if ((bytes[5] & 0x80) == 0x80)
                setScheduleCloseTimeSwitcher(true);
            else
                setScheduleCloseTimeSwitcher(false);

            // Worked example: byte 5 = 0xDF and byte 6 = 0xFF give hour 0x5F = 95, so 95 / 4 * 60
            // = 1380; min 3 * 15 = 45; sec 15 - 15 = 0. The total is 1425 minutes, the same value
            // getBytes encodes into those two bytes.
            int hour = bytes[5] & 0x7F;
            int min = bytes[5] & 0x03;
            int sec = 15 - (bytes[6] & 0x0F);
            setScheduleCloseTime(hour / 4 * 60 + min * 15 + sec);
        }
    }

    /**
     * 获取完整字节Bytes
     */
    @Override
    public byte[] getBytes()
    {
        // The array starts zeroed, so the ORs below build byte 1 from 0x40, 0x02 and the power
        // bit.
        byte[] bytes =new byte[23];
        bytes[0] = 0x48;
        bytes[1] |= 0x40;
        bytes[1] |= 0x02;
        bytes[1] |= power;
        bytes[2] = mode;

        // Fan speed shares byte 3 with the timer-valid flag in bit 7, mirroring the 0x7f mask used
        // in fromBytes.
        if (this.isScheduleTimeValidate())
            bytes[3] = (byte)(fanspeed | 0x80);
        else
            bytes[3] = fanspeed;

        int hour = getScheduleCloseTime() / 60;//1425分钟算出来 23 小时
        int min = (getScheduleCloseTime() % 60) / 15;//1425 / 60 剩下余数，就是再多出来的分钟，1425 = 23 * 60 + 45，余数为45，45 / 15 等于 3
        // With the switcher on, bit 7 is set above hour << 2 and the quarter count; for 1425
        // minutes that is 0x80 | 0x5C | 0x03 = 0xDF.
        if (isScheduleCloseTimeSwitcher())
            bytes[5] = (byte)((0xFF - 0x7F) | (hour << 2) | (min));
        else
            bytes[5] = (byte)(0x7F | (hour << 2) | (min));

        int sec = 15 - getScheduleCloseTime() % 60 % 15;//1425 % 60 = 45，45 % 15 = 0，15 - 0 = 15
        // Subtraction binds tighter than OR, so the high nibble is always 0xF0 and the low nibble
        // holds sec & 0x0F; for 1425 minutes, sec is 15 and the byte becomes 0xFF.
        bytes[6] = (byte)(0x00 - 0x10 | bytes[6] | (sec & 0x0F));//低4位存放剩余部分

        bytes[9] &= 0xBF;
        bytes[9] |= anion;
        // The second-to-last byte is a random value from 0 to 99. It must be set before the CRC,
        // because the CRC covers every byte before the last.
        bytes[bytes.length - 2] = (byte)(new Random().nextInt(100));
        bytes[bytes.length - 1] = CRC8.calcCrc8(bytes, 0, bytes.length - 1);
        return  bytes;
    }

    public byte getAnion()
    {
        return anion;
    }

    public byte getFanspeed()
    {
        return fanspeed;
    }

    public byte getMode()
    {
        return mode;
    }

    public int getPm25()
    {
        return pm25;
    }

    public byte getPower()
    {
        return power;
    }

    public int getScheduleCloseTime()
    {
        return scheduleCloseTime;
    }

    public int getTvoc()
    {
        return tvoc;
    }

    public boolean isScheduleCloseTimeSwitcher()
    {
        return scheduleCloseTimeSwitcher;
    }

    public boolean isScheduleTimeValidate()
    {
        return scheduleTimeValidate;
    }

    public void setAnion(byte anion)
    {
        this.anion = anion;
    }

    public void setFanspeed(byte fanspeed)
    {
        this.fanspeed = fanspeed;
    }

    public void setMode(byte mode)
    {
        this.mode = mode;
    }

    public void setPower(byte power)
    {
        this.power = power;
    }

    public void setScheduleCloseTime(int scheduleCloseTime)
    {
        this.scheduleCloseTime = scheduleCloseTime;
    }

    public void setScheduleCloseTimeSwitcher(boolean scheduleCloseTimeSwitcher)
    {
        this.scheduleCloseTimeSwitcher = scheduleCloseTimeSwitcher;
    }

    public void setScheduleTimeValidate(boolean scheduleTimeValidate)
    {
        this.scheduleTimeValidate = scheduleTimeValidate;
    }

    public static byte[] getQueryMessage()
    {
        // Fixed 22-byte query template; only its last two bytes change per call, filled the same
        // way as in getBytes.
        byte[] queryMsg = { 0x41, (byte)0x81, 0x00, (byte)0xff, 0x03, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        queryMsg[queryMsg.length - 2] = (byte)(new Random().nextInt(100));
        queryMsg[queryMsg.length - 1] = CRC8.calcCrc8(queryMsg, 0, queryMsg.length - 1);
        return queryMsg;
    }
}
