/*
 * Holds a pressure cooker's state in public fields and converts it to and from a 22-byte message
 * body. fromUartData builds a fresh instance and lets fromBytes copy mode, taste, pressure, gear,
 * work status, temperature and three hour/minute pairs from fixed offsets. getBytes writes the
 * same fields back to the same offsets, so the two methods share one layout. The mode travels as
 * two big-endian bytes, packed and unpacked through intToBytes and bytesToInt.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaPressureCookerState extends DataDeviceState {

    public static final int POWER_OFF = 20000;//关机状态
    public static final int MODE_ESSENCE_COOK = 20001;//精华煮
    public static final int MODE_ULTRAFAST_COOK = 20002;//快速煮
    public static final int MODE_DELICIOUS_COOK = 20003;//美味煮
    public static final int MODE_STANDBY_COOK = 20004;//保压炖
    public static final int MODE_COARSE_CEREALS = 20005;//杂粮煮
    public static final int MODE_RICE_PORRIDGE = 20006;//米粥
    public static final int MODE_PORRIDGE = 20007;//米粥
    public static final int MODE_BABY_PORRIDGE = 20008;//宝宝粥
    public static final int MODE_COARSE_CEREALS_PORRIDGE = 20009;//杂粮粥
    public static final int MODE_SOUP = 20010;//汤
    public static final int MODE_VEGETABLE_SOUP = 20011;//清养汤
    public static final int MODE_ORIGINAL_SOUP = 20012;//原汁汤
    public static final int MODE_OLD_FIRE_BEAUTIFUL_SOUP = 20013;//老火靓汤
    public static final int MODE_MEAT = 20014;//肉
    public static final int MODE_CHICKEN = 20015;//鸡
    public static final int MODE_DUCK = 20016;//鸭
    public static final int MODE_BEEF = 20017;//牛肉
    public static final int MODE_MUTTON = 20018;//羊肉
    public static final int MODE_STEW = 20019;//炖
    public static final int MODE_FRICASSEE = 20020;//煲
    public static final int MODE_ORIGINAL_STEW = 20021;//原汁焖
    public static final int MODE_NUTRITIONALLY_STEAM = 20022;//营养蒸
    public static final int MODE_BEAN = 20023;//豆
    public static final int MODE_TENDON = 20024;//筋
    public static final int MODE_FISH = 20025;//鱼
    public static final int MODE_STEAM_COOKING = 20026;//蒸煮
    public static final int MODE_CAKE = 20027;//蛋糕
    public static final int MODE_YOGURT = 20028;//酸奶
    public static final int MODE_FIRE_JUICE = 20029;//去腥原汁
    public static final int MODE_COLD_HEAT = 20030;//冷热双蒸
    public static final int MODE_HEATING_RICE = 20031;//加热饭菜
    public static final int MODE_REHEATING = 20032;//重蒸
    public static final int MODE_STEAM_CLEANING = 20033;//蒸烤隐藏菜单
    public static final int MODE_OVEN = 20034;//烤箱
    public static final int MODE_INSULATION = 20035;//保温功能
    public static final int MODE_HALFWAY_OPEN_COVER = 20036;//半开盖
    public static final int MODE_EXHAUST = 20037;//排气

    public byte appointHour;//预约时间小时
    public byte appointMin;//预约时间分钟
    public byte workHour;//工作时间小时
    public byte workMin;//工作时间分钟
    public byte keepPressHour;//保压时间小时
    public byte keepPressMin;//保压时间分钟

    public byte temperature;//温度
    /**
     * Filled from bytes 7-8 with the upper two bytes zero, so after fromBytes it lies in 0..65535.
     * A fresh instance starts at 0, which matches no MODE_ constant, not even POWER_OFF.
     */
    public int mode;
    public byte taste;
    public byte pressure;
    public byte gear;
    public byte workStatus;//0-待机状态，1-预约状态，2-工作状态，3-保温状态,4-烹饪的倒计时

    /**
     * Returns null only for a null frame. A frame whose message is null or shorter than 22 bytes
     * still yields an instance, with every field left at zero because fromBytes returns early.
     */
    public static MideaPressureCookerState fromUartData(UartDataFormat data) {
        if (data == null) {
            return null;
        }
        int msgType = data.messageTypeCode;
        MideaPressureCookerState state = new MideaPressureCookerState();
        state.fromBytes(data.message, msgType);
        return state;
    }

    /**
     * Tags the instance with device type 0xEC and request type 100, in fields inherited from
     * DataDeviceState.
     */
    public MideaPressureCookerState() {
        deviceType = (byte) 0xEC;
        requestType = 100;
    }

    public static final byte TASTE_NONE = 0x00;//原味
    public static final byte TASTE_FRAGRANCE = 0x01;//清香
    public static final byte TASTE_STANDBY = 0x02;//清香
    public static final byte TASTE_RICH = 0x03;//浓香
    public static final byte TASTE_FAST = 0x04;//速成
    public static final byte TASTE_STANDBY2 = 0x05;//清香
    public static final byte TASTE_ESSENCE = 0x06;//精华
    public static final byte TASTE_STEW_BAKED = 0x07;//风味焖烤
    public static final byte TASTE_STEAM = 0x08;//风味蒸
    public static final byte TASTE_BRAISE_IN_SOY_SAUCE = 0x09;//红烧
    public static final byte TASTE_ANHYDROUS_STEW = 0x0A;//无水炖
    public static final byte TASTE_SIMMERING = 0x0B;//氽煮


    public static final byte PRESSURE_NONE = 0x00;
    public static final byte PRESSURE_P0 = 0x01;//常压
    public static final byte PRESSURE_P1 = 0x02;//低压
    public static final byte PRESSURE_P2 = 0x03;//中压
    public static final byte PRESSURE_P3 = 0x04;//高压
    public static final byte PRESSURE_P4 = 0x05;
    public static final byte PRESSURE_P5 = 0x06;
    public static final byte PRESSURE_P6 = 0x07;
    public static final byte PRESSURE_P7 = 0x08;

    public static final byte GEAR_NONE = 0x00;
    public static final byte GEAR_P1 = 0x01;
    public static final byte GEAR_P2 = 0x02;
    public static final byte GEAR_P3 = 0x03;
    public static final byte GEAR_P4 = 0x04;
    public static final byte GEAR_P5 = 0x05;
    public static final byte GEAR_P6 = 0x06;
    public static final byte GEAR_P7 = 0x07;
    public static final byte GEAR_P8 = 0x08;
    public static final byte GEAR_P9 = 0x09;
    public static final byte GEAR_P10 = 0x0A;


    public static final byte WORK_STATUS_STANDBY = 0;
    public static final byte WORK_STATUS_APPOINTMENT = 1;
    public static final byte WORK_STATUS_WORKING = 2;
    public static final byte WORK_STATUS_INSULATION = 3;

    public static final byte WORK_STATUS_TIMING = 4;

    /**
     * Delegates entirely to DataDeviceState.compare; none of this class's own fields is checked
     * here.
     */
    @Override
    public int compare(DataDeviceState dataDeviceState) {
        return super.compare(dataDeviceState);
    }

    @Override
    public void fromBytes(byte[] bytes, int msgType) {
        // Byte 20 is the last one read, so anything shorter than 22 bytes is ignored and the
        // current field values stay as they were.
        if (bytes == null || bytes.length < 22) {
            return;
        }
        // Bytes 7 and 8 go into the low half of a zeroed 4-byte buffer, so bytesToInt reads them
        // as an unsigned big-endian 16-bit number: 0x4E, 0x21 gives 20001, MODE_ESSENCE_COOK.
        byte[] buffer = new byte[4];
        buffer[2] = bytes[7];
        buffer[3] = bytes[8];
        mode = bytesToInt(buffer, 0);
        // Byte 12 is skipped. The single-byte fields are copied as they are, with no range check
        // against the TASTE_, PRESSURE_, GEAR_ or WORK_STATUS_ constants.
        taste = bytes[9];
        pressure = bytes[10];
        gear = bytes[11];
        workStatus = bytes[13];
        temperature = bytes[14];
        appointHour = bytes[15];
        appointMin = bytes[16];
        workHour = bytes[17];
        workMin = bytes[18];
        keepPressHour = bytes[19];
        keepPressMin = bytes[20];
    }

    /**
     * msgType: 22byte
     * byte[0]:
     * byte[1]:
     * byte[2]:
     * byte[3]:
     * byte[4]:
     * byte[5]:
     * byte[6]:
     * byte[7-8]：mode
     * byte[9]: taste
     * byte[10]: pressure
     * byte[11]: gear
     * byte[12]：
     * byte[13]：workStatus
     * byte[14]：temperature
     * byte[15],byte[16]:预约时间
     * byte[17],byte[18]:工作时间
     * byte[19],byte[20]:保压时间
     * byte[21]:
     */
    @Override
    public byte[] getBytes() {
        // Bytes 0-6, 12 and 21 stay zero; only the state fields are placed, at the offsets
        // fromBytes reads.
        byte[] buffer = new byte[22];
        // Only the low two bytes of mode are sent, so bits above 15 are dropped. For example,
        // 20001 becomes [0, 0, 0x4E, 0x21], and 0x4E, 0x21 are written.
        byte[] bufferModel = intToBytes(mode);
        buffer[7] = bufferModel[2];
        buffer[8] = bufferModel[3];
        buffer[9] = taste;
        buffer[10] = pressure;
        buffer[11] = gear;
        buffer[13] = workStatus;
        buffer[14] = temperature;
        buffer[15] = appointHour;
        buffer[16] = appointMin;
        buffer[17] = workHour;
        buffer[18] = workMin;
        buffer[19] = keepPressHour;
        buffer[20] = keepPressMin;

        return buffer;
    }

    /**
     * Reads four bytes from index as a big-endian int. Each byte is masked with 0xff so that a
     * negative byte such as 0xC3 adds 195 instead of sign-extending across the upper bits. index +
     * 3 must lie inside b.
     */
    public static int bytesToInt(byte[] b, int index) {

        return (b[index] & 0xff) << 24 | (b[index + 1] & 0xff) << 16 | (b[index + 2] & 0xff) << 8 | b[index + 3] & 0xff;
    }


    /**
     * Splits n into four bytes, most significant first: -1 gives four 0xFF bytes, and 20002 gives
     * 0, 0, 0x4E, 0x22.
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
