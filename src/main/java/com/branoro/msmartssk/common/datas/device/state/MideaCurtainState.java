/*
 * Models a curtain's single work-status byte (open, close or stop) and converts it to and from
 * UART frames. fromUartData passes the frame's message to fromBytes, which takes byte 0 as the
 * status. assemblyUart sets the status from control entries and sends the one-byte getBytes result
 * as a type 0x02 frame, or sends a type 0x03 query frame when it meets a "read" value.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;

public class MideaCurtainState extends DataDeviceState {

    //工作状态
    public final static byte WORK_STATUS_OPEN = 1;//打开
    public final static byte WORK_STATUS_CLOSE = 2;//关闭
    public final static byte WORK_STATUS_STOP = 3;//暂停

    private byte workStatus;

    public MideaCurtainState()
    {
        deviceType = 0x14;
        requestType = 0x64;
    }

    public static MideaCurtainState fromUartData(UartDataFormat uartDataFormat)
    {
        // Returns null only for a null frame; otherwise it returns a new state, whose status stays
        // 0 if the message is empty or null.
        if (uartDataFormat == null) return null;

        int msgType = uartDataFormat.messageTypeCode;
        MideaCurtainState state = new MideaCurtainState();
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
            for (Map<String, Object> map : controlList)
            {
                String name = (String)map.get("name");
                String value = (String)map.get("value");
                // A "read" value in any entry returns a query frame immediately, whatever the
                // entry's name; unmatched names and values are ignored.
                if (name != null && value != null)
                {
                    if (value.toLowerCase().equals("read"))
                    {
                        uartDataFormat.message = getQueryMessage();
                        uartDataFormat.messageTypeCode = 0x03;
                        return uartDataFormat.toBytes();
                    }

                    if (name.equals("workStatus"))
                    {
                        if (value.toUpperCase().equals("WORK_STATUS_OPEN"))
                            workStatus = WORK_STATUS_OPEN;
                        else if (value.toUpperCase().equals("WORK_STATUS_CLOSE"))
                            workStatus = WORK_STATUS_CLOSE;
                        else if (value.toUpperCase().equals("WORK_STATUS_STOP"))
                            workStatus = WORK_STATUS_STOP;
                    }
                }
            }
        }

        // Without a workStatus entry, the frame carries the current value, which is 0 for a fresh
        // object rather than any of the three constants.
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
        if (state == null || !state.getClass().equals(this.getClass()))
            return 2;

        if (this.workStatus != ((MideaCurtainState)state).workStatus)
            return 1;
        return 0;
    }

    /**
     * 从字节组拆分设置
     */
    @Override
    public void fromBytes(byte[] bytes, int msgType)
    {
        // An empty message leaves the status unchanged, and the byte is stored as-is without being
        // checked against the three constants.
        if (bytes == null || bytes.length <= 0)
            return;

        this.workStatus = bytes[0];
    }

    /**
     * 获取完整字节Bytes
     */
    @Override
    public byte[] getBytes() {
        byte[] buf = new byte[1];
        buf[0] = workStatus;

        return buf;
    }

    public byte getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(byte workStatus) {
        this.workStatus = workStatus;
    }
}
