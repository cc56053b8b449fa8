/*
 * Models an air-source water heater's power, mode and temperatures and reads them from UART
 * message bytes. fromUartData passes type 0x02 frames to fromBytes as type 0x15, so they are read
 * in the same layout that getBytes writes; other types are read in the status layout. compare
 * looks only at power, mode and target temperature.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

/**
 * 美的空气能热水器状态定义
 */
public class MideaAirWaterHeaterState extends DataDeviceState {
    //电源
    public final static byte POWER_OFF = 0x00;//关
    public final static byte POWER_ON = 0x01;//开

    //模式
    public final static byte MODE_ECO = 1;
    public final static byte MODE_STANDARD = 2;
    public final static byte MODE_FORCE_HEAT = 3;

    //设置的目标温度
    private byte setTemp;
    //当前的温度
    private byte curTemp;
    //室外温度
    private byte outDoorTemp = 0;
    //电源开关
    private byte power;
    //工作模式
    private byte mode;

    public MideaAirWaterHeaterState()
    {
        deviceType = -51;
        requestType = 0x64;
    }

    public static MideaAirWaterHeaterState fromUartData(UartDataFormat uartDataFormat)
    {
        if (uartDataFormat == null) return null;
        int msgType = uartDataFormat.messageTypeCode;
        MideaAirWaterHeaterState state = new MideaAirWaterHeaterState();

        // Type 0x02 messages use the control layout, with power, mode and target temperature
        // stored directly in bytes 2 to 4.
        if (uartDataFormat.messageTypeCode == 0x02)
            state.fromBytes(uartDataFormat.message, 0x15);
        else
            state.fromBytes(uartDataFormat.message, msgType);

        return state;
    }

    public static byte[] getQueryMessage()
    {
        byte[] queryMsg = { 0x01, 0x01 };
        return queryMsg;
    }

    /**
     * 与指定设备实体进行当前状态比较
     * @return 相同为0，不同为1，类型不同为2
     */
    @Override
    public int compare(DataDeviceState state)
    {
        if (state == null || !state.getClass().equals(MideaAirWaterHeaterState.class))
            return 2;

        if (this.power != ((MideaAirWaterHeaterState)state).power)
            return 1;

        if (this.mode != ((MideaAirWaterHeaterState)state).mode)
            return 1;

        if (this.setTemp != ((MideaAirWaterHeaterState)state).setTemp)
            return 1;

        return 0;
    }

    /**
     * 从字节组拆分设置
     */
    @Override
    public void fromBytes(byte[] bytes, int msgType)
    {
        // Messages under 8 bytes leave all fields unchanged, and so does any msgType other than
        // 0x15, 0x02, 0x03 or 0x04.
        if (bytes == null || bytes.length < 8)
            return;

        if (msgType == 0x15)
        {
            power = bytes[2];
            mode = bytes[3];
            setTemp = bytes[4];
        }
        else if (msgType == 0x03 || msgType == 0x02 || msgType == 0x04)
        {
            power = (byte)(bytes[2] & 0x01);

            // Mode is bits 1 to 3 of byte 2, mapped 0x02 to ECO (1), 0x04 to STANDARD (2) and 0x08
            // to FORCE_HEAT (3); any other bit pattern keeps the previous mode.
            byte mode = (byte)(bytes[2] & 0x0E);
            if (mode == 0x02)
                this.mode = 1;
            else if (mode == 0x04)
                this.mode = 2;
            else if (mode == 0x08)
                this.mode = 3;


            setTemp = bytes[3];

            // The raw byte is read unsigned before scaling: raw 0xA0 is stored as -96, adding 256
            // gives 160, and (160 - 30) / 2 = 65.
            if (bytes[4] < 0)
                curTemp = (byte)((bytes[4] + 256 - 30) / 2);//温度计算公式：（原始值-30）/ 2
            else
                curTemp = (byte)((bytes[4] - 30) / 2);//温度计算公式：（原始值-30）/ 2

            // Outdoor temperature is optional and is read only from messages of at least 9 bytes;
            // otherwise it keeps its previous value, initially 0.
            if (bytes.length > 8)
            {
                if (bytes[8] < 0)
                    outDoorTemp = (byte)((bytes[8] + 256 - 30) / 2);//温度计算公式：（原始值-30）/ 2
                else
                    outDoorTemp = (byte)((bytes[8] - 30) / 2);//温度计算公式：（原始值-30）/ 2
            }
        }
    }

    public byte getCurTemp()
    {
        return curTemp;
    }

    public byte getMode()
    {
        return mode;
    }

    public byte getOutDoorTemp()
    {
        return outDoorTemp;
    }

    public byte getPower()
    {
        return power;
    }

    public byte getSetTemp()
    {
        return setTemp;
    }

    @Override
    public byte[] getBytes()
    {
        // Bytes 5 to 8 stay zero. The 9-byte length passes the 8-byte minimum in fromBytes, whose
        // type 0x15 branch reads bytes 2 to 4 back.
        byte[] buf = new byte[9];
        buf[0] = 0x01;
        buf[1] = 0x01;
        buf[2] = power;
        buf[3] = mode;
        buf[4] = setTemp;
        return buf;
    }

    public void setMode(byte mode)
    {
        this.mode = mode;
    }

    public void setPower(byte power)
    {
        this.power = power;
    }

    public void setSetTemp(byte setTemp)
    {
        this.setTemp = setTemp;
    }
}
