/*
 * Models a refrigerator with storage, freezing and variable-temperature sections and maps it to
 * and from a 24-byte message body. fromBytes splits packed bytes into per-section power, mode and
 * set-temperature fields. For message types 2, 3 and 4 it also decodes current temperatures, door
 * bits and the fault flag. getBytes packs back only mode, set temperatures, variable mode and
 * power bits. The setters guard temperatures with ranges, setMode merges mode bits, and compare
 * reports whether the controllable settings differ from another state.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaRefrigeratorState extends DataDeviceState {
    /**
     * Each power and door constant equals the bit that fromBytes masks out of its byte, so an OFF
     * or OPEN value can be ORed straight back in; every ON and CLOSE value is zero.
     */
    public static final byte STORAGE_POWER_ON = 0x00;//冷藏开关机-开机
    public static final byte STORAGE_POWER_OFF = 0x01;//冷藏开关机-关机
    public static final byte FREEZING_POWER_ON = 0x00;//冷冻开关机-开机
    public static final byte FREEZING_POWER_OFF = 0x10;//冷冻开关机-关机
    public static final byte VARIABLE_POWER_ON = 0x00;//变温室开关机-开机
    public static final byte VARIABLE_POWER_OFF = 0x04;//变温室开关机-关机

    /**
     * Storage modes occupy bits 0 and 5 of byte 1, and freezing modes occupy bits 1 and 2.
     * VARIABLE_MODE_SOFT_FRUIT_VAGETEBLES shares the value 0x04 with FREEZING_MODE_INTELLIGENT,
     * and setMode treats that value specially.
     */
    public static final byte STORAGE_MODE_HIGH_INSULATION = 0x20;//冷藏模式-恒温模式
    public static final byte STORAGE_MODE_FAST_COOL = 0x01;//冷藏模式-速冷模式

    public static final byte FREEZING_MODE_FAST_FREEZE = 0x02;//冷冻模式-速冻模式
    public static final byte FREEZING_MODE_INTELLIGENT = 0x04;//冷冻模式-智能模式

    public static final byte VARIABLE_MODE_COOL_DRINK = 0x03;//变温室模式-冷饮模式
    public static final byte VARIABLE_MODE_SOFT_COOL = 0x01;//变温室模式-软冷模式
    public static final byte VARIABLE_MODE_SOFT_FRUIT_VAGETEBLES = 0x04;//变温室模式-软果蔬模式
    public static final byte VARIABLE_MODE_ZERO = 0x02;//变温室模式-零度储藏模式

    public static final byte STORAGE_DOOR_OPEN = 0x01;//左冷藏门状态-开启
    public static final byte STORAGE_DOOR_CLOSE = 0x00;//左冷藏门状态-关闭
    public static final byte FREEZING_DOOR_OPEN = 0x02;//右侧冷冻门状态-开启
    public static final byte FREEZING_DOOR_CLOSE = (byte) 0x00;//右侧冷冻门状态-关闭
    public static final byte VARIABLE_DOOR_OPEN = 0x04;//变温室门状态-开启
    public static final byte VARIABLE_DOOR_CLOSE = 0x00;//变温室门状态-关闭

    public static final byte IS_FAULT_YES = 0x01;//是否有故障-有
    public static final byte IS_FAULT_NO = 0x00;//是否有故障-没有

    /**
     * Holds the whole of byte 1 as received. storageMode and freezingMode are masked views of that
     * byte, but setMode changes only this field.
     */
    private byte mode;
    private byte storageMode;//冷藏模式(恒温、速冷)
    private byte freezingMode;//冷冻模式  速冻、智能速冻、智能
    private byte variableMode;//变温模式   软冷、零度、冷饮、软果、蔬、牛肉

    private byte storageTemperature;
    private byte freezingTemperature;

    private byte storagePower;//冷藏开关机
    private byte freezingPower;//冷冻开关机
    private byte variablePower;//变温室开关机


    private byte storageCurTemp;//冷藏室当前温度
    private byte freezingCurTemp;//冷冻室当前温度
    private byte storgeDoorStatus;//左冷藏门状态/
    private byte freezingDoorStatus;//右侧冷冻门状态/
    private byte variableDoorStatus;//变温室门状态
    private byte isFault;//是否有故障

    public static MideaRefrigeratorState fromUartData(UartDataFormat data) {
        if (data == null) {
            return null;
        }

        int msgType = data.messageTypeCode;
        MideaRefrigeratorState state = new MideaRefrigeratorState();
        state.fromBytes(data.message, msgType);
        return state;
    }

    public MideaRefrigeratorState() {
        deviceType = (byte) 0xCA;
        requestType = 100;
    }

    /**
     * A query body is 21 bytes with nothing filled in.
     */
    public static byte[] getQueryMessage() {
        return new byte[21];
    }

    /**
     * Returns 2 for null or another class, 1 at the first differing power, sub-mode or set
     * temperature, and 0 otherwise. mode, current temperatures, doors and the fault flag are not
     * compared.
     */
    @Override
    public int compare(DataDeviceState dataDeviceState) {
        if (dataDeviceState == null || !(dataDeviceState.getClass().equals(getClass()))) {
            return 2;
        }

        if (this.storagePower != ((MideaRefrigeratorState) dataDeviceState).storagePower) {
            return 1;
        }
        if (this.freezingPower != ((MideaRefrigeratorState) dataDeviceState).freezingPower) {
            return 1;
        }
        if (this.variablePower != ((MideaRefrigeratorState) dataDeviceState).variablePower) {
            return 1;
        }
        if (this.storageMode != ((MideaRefrigeratorState) dataDeviceState).storageMode) {
            return 1;
        }
        if (this.freezingMode != ((MideaRefrigeratorState) dataDeviceState).freezingMode) {
            return 1;
        }
        if (this.variableMode != ((MideaRefrigeratorState) dataDeviceState).variableMode) {
            return 1;
        }
        if (this.storageTemperature != ((MideaRefrigeratorState) dataDeviceState).storageTemperature) {
            return 1;
        }
        if (this.freezingTemperature != ((MideaRefrigeratorState) dataDeviceState).freezingTemperature) {
            return 1;
        }
        return 0;
    }


    /**
     * msgType: 24byte
     * byte[1]: 模式
     * byte[2]: bit0-bit3为冷藏温度 高四位冷冻温度
     * byte[5]: 变温模式
     * byte[6]: bit0冷藏开关机 bit2变温开关机 bit4冷冻开关机
     * byte[15]: 左冷藏门 右侧冷冻门 变温室门
     * byte[16]: 是否有故障
     * byte[17]: 冷藏当前温度
     * byte[18]: 冷冻当前温度
     */
    @Override
    public byte[] getBytes() {
        // Only bytes 1, 2, 5 and 6 are set; the rest of the 24 stay zero.
        byte[] data = new byte[24];
        //1  mode
        data[1] = mode;
        //2  coolTemp frezzeTemp
        data[2] = (byte) ((storageTemperature | (-freezingTemperature - 12) << 4));
        //5  variableMode
        data[5] = variableMode;
        //6  switches
        data[6] = ((byte) (storagePower | freezingPower | variablePower));

        return data;
    }

    @Override
    public void fromBytes(byte[] bytes, int msgType) {
        // Bodies shorter than 24 bytes are ignored and keep the previous fields.
        if ((bytes == null) || (bytes.length < 24)) {
            return;
        }
        // Each power field keeps its bit in place (0x01, 0x10, 0x04) rather than shifting it to 0
        // or 1, so when that section is off the field equals its *_POWER_OFF constant.
        storagePower = (byte) (bytes[6] & 0x01);//1为关机
        freezingPower = (byte) (bytes[6] & 0x10);//1为关机
        variablePower = (byte) (bytes[6] & 0x04);//0为开机
        storageMode = (byte) (bytes[1] & 0x21);
        freezingMode = (byte) (bytes[1] & 0x06);
        mode = bytes[1];
        variableMode = bytes[5];
        // The low nibble of byte 2 is the storage temperature; a high nibble n gives a freezing
        // temperature of -(n + 12). So 0x65 yields 5 and -18, the reverse of getBytes.
        storageTemperature = (byte) (bytes[2] & 0x0F);
        int current = bytes[2] & 0xF0;
        current = current < 0 ? (current + 256) : current;
        freezingTemperature = (byte) -((current >> 4) + 12);
        // Other message types leave current temperatures, doors and the fault flag as they were.
        if ((msgType == 3) | (msgType == 2) | (msgType == 4)) {
            // Raw readings are offset by 100 and counted in half degrees, so 110 gives 5 and 64
            // gives -18. Integer division truncates toward zero, so 63 also gives -18.
            storageCurTemp = (byte) (((bytes[17] & 0xFF) - 100) / 2);
            freezingCurTemp = (byte) (((bytes[18] & 0xFF) - 100) / 2);
            // Doors are bits 0, 1 and 2 of byte 15, kept at their bit values so they compare
            // directly against the *_DOOR_OPEN constants.
            storgeDoorStatus = (byte) (bytes[15] & 0x01);
            freezingDoorStatus = (byte) (bytes[15] & 0x02);
            variableDoorStatus = (byte) (bytes[15] & 0x04);
            isFault = (byte) (bytes[16] & 0x01);
        }
    }

    /**
     * 0x04 replaces the whole mode and sets storage 0 and freezing -12 directly, bypassing the
     * setter ranges, which encodes byte 2 as 0x00. 0x01 and 0x02 replace the mode if it was 0x04
     * and are ORed in otherwise, so 0x01 then 0x02 gives 0x03. Bits are never cleared here, and
     * any other value is ignored.
     */
    public void setMode(byte mode) {
        if (mode == VARIABLE_MODE_SOFT_FRUIT_VAGETEBLES) {
            this.mode = mode;
            this.storageTemperature = 0;
            this.freezingTemperature = -12;
        } else {
            if (mode == STORAGE_MODE_FAST_COOL) {
                if (this.mode == VARIABLE_MODE_SOFT_FRUIT_VAGETEBLES) {
                    this.mode = mode;
                } else {
                    this.mode |= mode;
                }
            } else if (mode == FREEZING_MODE_FAST_FREEZE) {
                if (this.mode == VARIABLE_MODE_SOFT_FRUIT_VAGETEBLES) {
                    this.mode = mode;
                } else {
                    this.mode |= mode;
                }
            }
        }
    }

    public void setStorageMode(byte storageMode) {
        this.storageMode = storageMode;
    }

    public void setFreezingMode(byte freezingMode) {
        this.freezingMode = freezingMode;
    }

    public void setVariableMode(byte variableMode) {
        this.variableMode = variableMode;
    }

    /**
     * Equal values return early. Anything outside 2..8 is ignored without notice, leaving the old
     * value.
     */
    public void setStorageTemperature(byte storageTemperature) {
        if (this.storageTemperature == storageTemperature) {
            return;
        }
        if ((storageTemperature >= 2) && (storageTemperature <= 8)) {
            this.storageTemperature = storageTemperature;
        }
    }

    /**
     * Accepts only -24..-16, which getBytes encodes as high nibbles 12 down to 4. -15 and warmer
     * are ignored.
     */
    public void setFreezingTemperature(byte freezingTemperature) {
        if (this.freezingTemperature == freezingTemperature) {
            return;
        }
        if (freezingTemperature < -15 && freezingTemperature >= -24) {
            this.freezingTemperature = freezingTemperature;
        }
    }

    public void setStoragePower(byte storagePower) {
        this.storagePower = storagePower;

    }

    public void setFreezingPower(byte freezingPower) {
        this.freezingPower = freezingPower;
    }

    public void setVariablePower(byte variablePower) {
        this.variablePower = variablePower;
    }

    public byte getMode() {
        return mode;
    }

    public byte getStorageMode() {
        return storageMode;
    }

    public byte getFreezingMode() {
        return freezingMode;
    }

    public byte getVariableMode() {
        return variableMode;
    }

    public byte getStorageTemperature() {
        return storageTemperature;
    }

    public byte getFreezingTemperature() {
        return freezingTemperature;
    }

    public byte getStoragePower() {
        return storagePower;
    }

    public byte getFreezingPower() {
        return freezingPower;
    }

    public byte getVariablePower() {
        return variablePower;
    }

    public byte getStorageCurTemp() {
        return storageCurTemp;
    }

    public byte getFreezingCurTemp() {
        return freezingCurTemp;
    }

    public byte getStorgeDoorStatus() {
        return storgeDoorStatus;
    }

    public byte getFreezingDoorStatus() {
        return freezingDoorStatus;
    }

    public byte getVariableDoorStatus() {
        return variableDoorStatus;
    }

    public byte getIsFault() {
        return isFault;
    }
}
