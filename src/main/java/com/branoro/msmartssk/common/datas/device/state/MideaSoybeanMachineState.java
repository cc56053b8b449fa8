/*
 * Holds a soybean-milk machine's state in public fields and maps it to and from a message body.
 * The layout is like the pressure cooker's, except every field after the mode sits one byte later.
 * fromUartData builds an instance through fromBytes, and getBytes writes the fields back at the
 * same offsets. The mode travels as two big-endian bytes via bytesToInt and intToBytes.
 * getQueryMessage supplies a fixed request frame, and compare reports whether the settable fields
 * of two states differ.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaSoybeanMachineState extends DataDeviceState {
    public static final int POWER_OFF = 20000;//关机状态
    /**
     * Mode codes 40001..40021 need the full unsigned 16-bit range: 40001 is 0x9C41, whose high
     * byte is negative as a Java byte.
     */
    public static final int MODE_TOFU_PUDDING = 40001;
    public static final int MODE_SUPER_THICK = 40002;
    public static final int MODE_BABY_RICE_PASTE = 40003;
    public static final int MODE_DRY_BEANS = 40004;
    public static final int MODE_WET_BEANS = 40005;
    public static final int MODE_RICE_PASTE = 40006;
    public static final int MODE_SOYBEAN = 40007;
    public static final int MODE_RICE_PORRIDGE = 40008;
    public static final int MODE_EIGHT_TREASURES_CONGEE = 40009;
    public static final int MODE_COCOA_SOYBEAN = 40010;
    public static final int MODE_FITNESS_BEAUTY_SOYBEAN = 40011;
    public static final int MODE_MUNG = 40012;
    public static final int MODE_FERMENTED_SOYBEAN_MILK = 40013;   //发酵豆浆
    public static final int MODE_FRUIT_JUICE = 40014;   //水果汁
    public static final int MODE_FRUITS_VEGETABLE_MIXING = 40015;   //果蔬混搭
    public static final int MODE_FOOD_SUPPLEMENT = 40016;   //食补
    public static final int MODE_OLD_WAYS_GRINDING = 40017;   //老味研磨
    public static final int MODE_REHEATING = 40018;   //重新加热
    public static final int MODE_EIGHT_TREASURE_RICE_PASTE = 40019;   //八宝米糊
    public static final int MODE_KEEPWARM = 40020;   //保温
    public static final int MODE_HEAT = 40021;   //加热

    public static final int COMMAND_QUERY_FAILURE = 50000;   //查询故障
    public static final int COMMAND_QUERY_OPI = 50001;   //查看OPI
    public static final int COMMAND_QUERY_WORKSTATUS = 50002;   //查询工作状态
    public static final int COMMAND_SYSTEM_UPDATE = 50003;   //系统更新

    public byte appointHour;//预约时间小时
    public byte appointMin;//预约时间分钟
    public byte workHour;//工作时间小时
    public byte workMin;//工作时间分钟
    public byte keepPressHour;//保压时间小时
    public byte keepPressMin;//保压时间分钟

    public byte temperature;//温度
    public int mode;
    public byte taste;
    public byte pressure;
    public byte gear;
    public byte workStatus;//0-待机状态，1-预约状态，2-工作状态，3-保温状态,4-烹饪的倒计时,5-完成阶段,6-菜单选择状态

    /**
     * A null frame gives null; a null or short message still yields an instance with zeroed
     * fields.
     */
    public static MideaSoybeanMachineState fromUartData(UartDataFormat data) {
        if (data == null) {
            return null;
        }
        int msgType = data.messageTypeCode;
        MideaSoybeanMachineState state = new MideaSoybeanMachineState();
        state.fromBytes(data.message, msgType);
        return state;
    }

    public MideaSoybeanMachineState() {
        deviceType = (byte) 0xEF;
        requestType = 100;
    }

    public static final byte WORK_STATUS_STANDBY = 0;
    public static final byte WORK_STATUS_APPOINTMENT = 1;
    public static final byte WORK_STATUS_WORKING = 2;
    public static final byte WORK_STATUS_INSULATION = 3;
    public static final byte WORK_STATUS_TIMING = 4;
    public static final byte WORK_STATUS_CHOISE = 6;
    public static final byte WORK_STATUS_DONE = 5;

    /**
     * Returns 2 for null or another class, 1 at the first difference in mode, taste, pressure,
     * gear or any of the six time bytes, and 0 otherwise. workStatus and temperature are not
     * compared.
     */
    @Override
    public int compare(DataDeviceState dataDeviceState) {
        if (dataDeviceState == null || !(dataDeviceState.getClass().equals(getClass()))) {
            return 2;
        }
        if (this.mode != ((MideaSoybeanMachineState) dataDeviceState).mode) {
            return 1;
        }
        if (this.taste != ((MideaSoybeanMachineState) dataDeviceState).taste) {
            return 1;
        }
        if (this.pressure != ((MideaSoybeanMachineState) dataDeviceState).pressure) {
            return 1;
        }
        if (this.gear != ((MideaSoybeanMachineState) dataDeviceState).gear) {
            return 1;
        }
        if (this.appointHour != ((MideaSoybeanMachineState) dataDeviceState).appointHour) {
            return 1;
        }
        if (this.appointMin != ((MideaSoybeanMachineState) dataDeviceState).appointMin) {
            return 1;
        }
        if (this.workHour != ((MideaSoybeanMachineState) dataDeviceState).workHour) {
            return 1;
        }
        if (this.workMin != ((MideaSoybeanMachineState) dataDeviceState).workMin) {
            return 1;
        }
        if (this.keepPressHour != ((MideaSoybeanMachineState) dataDeviceState).keepPressHour) {
            return 1;
        }
        if (this.keepPressMin != ((MideaSoybeanMachineState) dataDeviceState).keepPressMin) {
            return 1;
        }

        return 0;
    }

    @Override
    public void fromBytes(byte[] bytes, int msgType) {
        // Index 21 is the last one read; shorter input leaves the fields unchanged.
        if (bytes == null || bytes.length < 23) {
            return;
        }
        // Bytes 7-8 become the low half of a zeroed int, so 0x9C, 0x41 reads as 40001 rather than
        // a negative number.
        byte[] buffer = new byte[4];
        buffer[2] = bytes[7];
        buffer[3] = bytes[8];
        mode = bytesToInt(buffer, 0);
        // Bytes 9 and 13 are skipped, and fields are copied without checks against any constant.
        taste = bytes[10];
        pressure = bytes[11];
        gear = bytes[12];
        workStatus = bytes[14];
        temperature = bytes[15];
        appointHour = bytes[16];
        appointMin = bytes[17];
        workHour = bytes[18];
        workMin = bytes[19];
        keepPressHour = bytes[20];
        keepPressMin = bytes[21];
    }

    /**
     * msgType: 22byte
     * byte[7-8]：mode
     * byte[10]: taste
     * byte[11]: pressure
     * byte[12]: gear
     * byte[14]：workStatus
     * byte[15]：temperature
     * byte[16],byte[17]:预约时间
     * byte[18],byte[19]:工作时间
     * byte[20],byte[21]:保压时间
     */
    @Override
    public byte[] getBytes() {
        // Bytes 0-6, 9 and 13 stay zero. mode keeps only its low 16 bits, so 40001 goes out as
        // 0x9C, 0x41.
        byte[] buffer = new byte[22];
        byte[] bufferModel = intToBytes(mode);
        buffer[7] = bufferModel[2];
        buffer[8] = bufferModel[3];
        buffer[10] = taste;
        buffer[11] = pressure;
        buffer[12] = gear;
        buffer[14] = workStatus;
        buffer[15] = temperature;
        buffer[16] = appointHour;
        buffer[17] = appointMin;
        buffer[18] = workHour;
        buffer[19] = workMin;
        buffer[20] = keepPressHour;
        buffer[21] = keepPressMin;
        return buffer;
    }

    /**
     * Fixed 23-byte request in which only indices 0-2 and 5-8 are set. The last byte stays zero,
     * and no check byte is computed.
     */
    public static byte[] getQueryMessage() {
        byte[] data = new byte[23];

        data[0] = (byte) 0xAA;
        data[1] = 0x55;
        data[2] = 0x05;
        data[5] = 0x02;
        data[6] = 0x02;
        data[7] = 0x52;
        data[8] = (byte) 0xC3;

        return data;
    }


    /**
     * Big-endian read of four bytes starting at index. Masking each byte with 0xff stops sign
     * extension, which matters for a byte such as 0x9C.
     */
    public static int bytesToInt(byte[] b, int index) {

        return (b[index] & 0xff) << 24 | (b[index + 1] & 0xff) << 16 | (b[index + 2] & 0xff) << 8 | b[index + 3] & 0xff;
    }


    /**
     * Big-endian split of n, most significant byte first, so 40001 gives 0, 0, 0x9C, 0x41.
     */
    public static byte[] intToBytes(int n) {

        byte[] buffer = new byte[4];
        buffer[0] = (byte) (n >> 24 & 0xff);
        buffer[1] = (byte) (n >> 16 & 0xff);
        buffer[2] = (byte) (n >> 8 & 0xff);
        buffer[3] = (byte) (n & 0xff);

        return buffer;
    }


}
