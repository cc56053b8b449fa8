/*
 * Holds an air conditioner's settings (device type 0xac) and converts them to and from 22-byte
 * message bodies carried in UartDataFormat frames. Incoming frames pass through fromUartData to
 * fromBytes, which unpacks bit fields into the byte fields. Outgoing commands pass through
 * assemblyUart, which applies name/value pairs to those same fields and then calls getBytes, or
 * returns a query frame from getQueryMessage when a value is "read". Setters and the timer methods
 * edit the same fields. A pending timer flag set by setPowerTimer is consumed by the next getBytes
 * call, and compare reports whether another state differs in the nine user settings.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 美的空调管理
 *
 */
public class MideaAirConditionerState extends DataDeviceState {
    public static final byte POWER_ON = 0x01;
    public static final byte POWER_OFF = 0x00;
    public static final byte MODE_AUTO = 0x20;
    public static final byte MODE_COOL = 0x40;
    public static final byte MODE_DRY = 0x60;
    public static final byte MODE_FAN = (byte) 0xa0;
    public static final byte MODE_HEAT = (byte) 0x80;
    public static final byte FANSPEED_AUTO = 0x65;
    public static final byte FANSPEED_FIXED = 0x66;
    public static final byte FANSPEED_HIGH = 0x50;
    public static final byte FANSPEED_MID = 0x3c;
    public static final byte FANSPEED_LOW = 0x28;
    public static final byte FANSPEED_MUTE = 0x14;
    public static final byte EXTRA_PURIFIER_ON = 0x20;
    public static final byte EXTRA_PURIFIER_OFF = 0x00;
    public static final byte EXTRA_ECO_ON = (byte) 0x80;
    public static final byte EXTRA_ECO_OFF = 0x00;
    public static final byte EXTRA_SWING_UP_DOWN_ON = 0x0c;
    public static final byte EXTRA_SWING_UP_DOWN_OFF = 0x00;
    public static final byte EXTRA_SWING_LEFT_RIGHT_ON = 0x03;
    public static final byte EXTRA_SWING_LEFT_RIGHT_OFF = 0x00;

    public static final byte POWER_TIMER_ABS = 0x01;
    public static final byte POWER_TIMER_REL = 0x00;
    /**
     * OR-ed into byte 3 of the next outgoing body by getBytes to mark the timer fields for the
     * device; POWER_TIMER_INVALID leaves that bit clear.
     */
    private static final byte POWER_TIMER_VALID = (byte) 0x80;
    private static final byte POWER_TIMER_INVALID = 0x00;
    private static final byte POWER_TIMER_ENABLE = (byte) 0x80;
    /**
     * Written to a timer byte to switch that timer off: its 0x80 enable bit is clear, so
     * isPowerTimerLaunch reports false for it.
     */
    private static final byte POWER_TIMER_DISABLE = (byte) 0x7f;
    public static final byte EXTRA_DRY_ON = 0x04;
    public static final byte EXTRA_DRY_OFF = 0x00;
    public static final byte BUZZER_ON = 0x40;
    public static final byte BUZZER_OFF = 0x00;
    public static final byte REMOTE_MODE_CLIENT = 0x02;
    public static final byte DEVICE_CONTROL_COMMAND = 0x40;
    private byte power;
    private byte mode;
    private byte temperature;
    private byte fanspeed;
    /**
     * Either POWER_TIMER_VALID or 0; setPowerTimer sets it, and setPower and getBytes clear it,
     * the latter right after sending it once.
     */
    private byte powerTimerValid;
    /**
     * Bit 7 enables the ON timer and the low 7 bits count 15-minute units; bits 2 to 6 read as
     * hours and bits 0 to 1 as extra quarters.
     */
    private byte timerPowerOn;
    private byte timerPowerOff;
    /**
     * The high nibble belongs to the ON timer and the low nibble to the OFF timer; each holds 15
     * minus the minutes left over after the whole 15-minute units.
     */
    private byte timerRemainMinutes;
    private byte extraPurifier;
    private byte extraEco;
    private byte extraSwingUd;
    private byte extraSwingLr;
    private byte extraDry;
    /**
     * Filled only from message types 2, 3 and 4, and never sent by getBytes.
     */
    private byte indoorTemperature;
    private byte outdoorTemperature;

    public MideaAirConditionerState() {
        super();

        deviceType = (byte) 0xac;
        requestType = 0x64;
    }

    public static MideaAirConditionerState fromUartData(UartDataFormat uartData) {
        MideaAirConditionerState device = null;
        if (uartData != null) {
            byte messageTypeCode = uartData.messageTypeCode;
            // Message types 2, 3, 4 and 21 (the ones fromBytes reads) yield a state; any other
            // type, or null input, returns null.
            if (messageTypeCode == 2 || messageTypeCode == 3 || messageTypeCode == 4 || messageTypeCode == 21) {
                device = new MideaAirConditionerState();
                device.fromBytes(uartData.message, messageTypeCode);
            }
        }
        return device;
    }

    public static byte[] getQueryMessage() {
        byte[] queryMessage = {0x41, (byte) 0x81, 0x00, (byte) 0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // A random value below 100 fills the second-to-last byte before the check byte is
        // computed, so repeated queries differ in that byte and in their check byte.
        queryMessage[queryMessage.length - 2] = (byte) (new Random().nextInt(100));
        // Check byte from CRC8.calcCrc8, given offset 0 and a length covering every byte before
        // the last.
        queryMessage[queryMessage.length - 1] = CRC8.calcCrc8(queryMessage, 0, queryMessage.length - 1);
        return queryMessage;
    }

    /**
     * Applies each name/value command to this object's fields in list order, then returns a type-2
     * frame built from getBytes. A "read" value at any position returns a type-3 query frame at
     * once: later entries are not applied, while earlier ones stay in the fields. Entries with a
     * null value are skipped, unknown names or values change nothing, and "power" is the only name
     * matched case-sensitively.
     */
    @Override
    public byte[] assemblyUart(List<Map<String,Object>> command) {
        UartDataFormat uartData = new UartDataFormat();
        uartData.deviceType = deviceType;

        if (command != null) {
            for(Map<String,Object> cmd: command){
                String key = (String) cmd.get("name");
                String value = (String) cmd.get("value");

                if(value!=null && value.toLowerCase().equals("read")){
                    uartData.message = getQueryMessage();
                    uartData.messageTypeCode = 3;
                    return uartData.toBytes();
                } else if (value == null) {
                    continue;
                } else if ("power".equals(key)) {
                    if (value.toUpperCase().equals("POWER_ON")) {
                        power = POWER_ON;
                    } else if ("POWER_OFF".equals(value.toUpperCase())) {
                        power = POWER_OFF;
                    }
                } else if ("mode".equalsIgnoreCase(key)) {
                    if(value.toUpperCase().equals("MODE_AUTO")) {
                        mode = MODE_AUTO;
                    }else if(value.toUpperCase().equals("MODE_COOL")) {
                        mode = MODE_COOL;
                    }else if(value.toUpperCase().equals("MODE_DRY")) {
                        mode = MODE_DRY;
                    }else if(value.toUpperCase().equals("MODE_FAN")) {
                        mode = MODE_FAN;
                    }else if(value.toUpperCase().equals("MODE_HEAT")) {
                        mode = MODE_HEAT;
                    }
                } else if ("fanspeed".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("FANSPEED_AUTO")) {
                        fanspeed = FANSPEED_AUTO;
                    } else if (value.toUpperCase().equals("FANSPEED_FIXED")) {
                        fanspeed = FANSPEED_FIXED;
                    } else if (value.toUpperCase().equals("FANSPEED_HIGH")) {
                        fanspeed = FANSPEED_HIGH;
                    } else if (value.toUpperCase().equals("FANSPEED_LOW")) {
                        fanspeed = FANSPEED_LOW;
                    } else if (value.toUpperCase().equals("FANSPEED_MID")) {
                        fanspeed = FANSPEED_MID;
                    } else if (value.toUpperCase().equals("FANSPEED_MUTE")) {
                        fanspeed = FANSPEED_MUTE;
                    }
                } else if ("temperature".equalsIgnoreCase(key)) {
                    // A value holding "+" or "-" shifts the current temperature by the number
                    // after the sign, so "-3" is always relative; e.g. 25 with "+2" gives 27. A
                    // result below 15 or above 30 is reset to 26, so 25 with "+10" ends at 26.
                    try {
                        if (value.contains("+")) {
                            String temp = value.replace("+","");
                            temperature= (byte) (temperature+Byte.valueOf(temp).byteValue());
                        }else if (value.contains("-")){
                            String temp = value.replace("-","");
                            temperature= (byte) (temperature-Byte.valueOf(temp).byteValue());
                        }else {
                            temperature = Byte.valueOf(value);
                        }
                        if (temperature < 15 || temperature > 30) {
                            temperature = 26;
                        }
                    }catch (Exception e){
                        return  null;
                    }
                } else if ("extraPurifier".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("EXTRA_PURIFIER_ON")) {
                        extraPurifier = EXTRA_PURIFIER_ON;
                    } else if (value.toUpperCase().equals("EXTRA_PURIFIER_OFF")) {
                        extraPurifier = EXTRA_PURIFIER_OFF;
                    }
                } else if ("extraEco".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("EXTRA_ECO_ON")) {
                        extraEco = EXTRA_ECO_ON;
                    } else if (value.toUpperCase().equals("EXTRA_ECO_OFF")) {
                        extraEco = EXTRA_ECO_OFF;
                    }
                } else if ("extraSwingLr".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("EXTRA_SWING_LEFT_RIGHT_ON")) {
                        extraSwingLr = EXTRA_SWING_LEFT_RIGHT_ON;
                    } else if (value.toUpperCase().equals("EXTRA_SWING_LEFT_RIGHT_OFF")) {
                        extraSwingLr = EXTRA_SWING_LEFT_RIGHT_OFF;
                    }
                } else if ("extraSwingUd".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("EXTRA_SWING_UP_DOWN_ON")) {
                        extraSwingUd = EXTRA_SWING_UP_DOWN_ON;
                    } else if (value.toUpperCase().equals("EXTRA_SWING_UP_DOWN_OFF")) {
                        extraSwingUd = EXTRA_SWING_UP_DOWN_OFF;
                    }
                } else if ("extraDry".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("EXTRA_DRY_ON")) {
                        extraDry = EXTRA_DRY_ON;
                    } else if (value.toUpperCase().equals("EXTRA_DRY_OFF")) {
                        extraDry = EXTRA_DRY_OFF;
                    }
                }
            }
        }

        // Changes from the loop reach the device only through this body; getBytes also sends and
        // then clears any pending timer flag.
        uartData.message = getBytes();
        uartData.messageTypeCode = 2;
        return uartData.toBytes();
    }

    /**
     * Returns 2 when state is null or of another class, 1 when power, mode, fan speed, temperature
     * or any of the five extra settings differ, and 0 otherwise; timers and measured temperatures
     * are not compared.
     */
    @Override
    public int compare(DataDeviceState state) {
        if (state != null && state.getClass().equals(this.getClass())) {
            if ((power != ((MideaAirConditionerState) state).power)
                    || (mode != ((MideaAirConditionerState) state).mode)
                    || (fanspeed != ((MideaAirConditionerState) state).fanspeed)
                    || (temperature != ((MideaAirConditionerState) state).temperature)
                    || (extraPurifier != ((MideaAirConditionerState) state).extraPurifier)
                    || (extraEco != ((MideaAirConditionerState) state).extraEco)
                    || (extraSwingLr != ((MideaAirConditionerState) state).extraSwingLr)
                    || (extraSwingUd != ((MideaAirConditionerState) state).extraSwingUd)
                    || (extraDry != ((MideaAirConditionerState) state).extraDry)
                    ) {
                return 1;
            } else {
                return 0;
            }
        }
        return 2;
    }

    @Override
    public void fromBytes(byte[] message, int messageType) {
        // A null body, or one shorter than 22 bytes, leaves every field unchanged.
        if (message != null && message.length >= 22) {
            power = (byte) ((message[1]) & 0x01);
            // Mode is the top three bits of byte 2 and the low nibble is the set temperature minus
            // 16; e.g. 0x4A gives mode 0x40 (MODE_COOL) and 10 + 16 = 26.
            mode = (byte) ((message[2]) & 0xe0);
            temperature = (byte) ((message[2] & 0x0f) + 16);
            fanspeed = (byte) (message[3] & 0x7f);
            timerPowerOn = message[4];
            timerPowerOff = message[5];
            timerRemainMinutes = message[6];
            extraPurifier = (byte) ((message[9]) & EXTRA_PURIFIER_ON);
            // Types 2, 3 and 4 carry eco in bit 0x10, shifted left 3 to become 0x80 so it matches
            // EXTRA_ECO_ON. Type 21 carries it at 0x80 directly, and other types leave extraEco as
            // it was.
            if (messageType == 3 || messageType == 2 || messageType == 4) {
                extraEco = (byte) (((message[9]) & 0x10) << 3);
            } else if (messageType == 21) {
                extraEco = (byte) ((message[9]) & EXTRA_ECO_ON);
            }
            extraDry = (byte) (message[9] & 0x04);
            extraSwingLr = (byte) (message[7] & EXTRA_SWING_LEFT_RIGHT_ON);
            extraSwingUd = (byte) (message[7] & EXTRA_SWING_UP_DOWN_ON);
            if (messageType == 3 || messageType == 2 || messageType == 4) {
                // Raw 0 and 0xff are skipped, keeping the previous reading; otherwise the unsigned
                // byte minus 50 is halved with truncation, e.g. 110 gives 30 and 101 gives 25.
                if (message[11] != 0 && message[11] != (byte) 0xff) {
                    indoorTemperature = (byte) (((message[11] & 0xff) - 50) / 2);
                }
                if (message[12] != 0 && message[12] != (byte) 0xff) {
                    outdoorTemperature = (byte) (((message[12] & 0xff) - 50) / 2);
                }
            }
        }
    }

    /**
     * Builds the 22-byte control body, laid out as the inverse of fromBytes for the fields both
     * use; bytes 10 to 19 stay 0.
     */
    @Override
    public byte[] getBytes() {
        byte[] message = new byte[22];
        message[0] = DEVICE_CONTROL_COMMAND;
        // ORs power with REMOTE_MODE_CLIENT (0x02 & 0x06 = 0x02) and 0x40, so power on yields 0x43
        // and power off yields 0x42.
        message[1] = (byte) (power | 0x00 | (REMOTE_MODE_CLIENT&0x06) | 0x40);
        // Stores temperature minus 16 in the low nibble, e.g. MODE_COOL at 26 gives 0x40 | 10 =
        // 0x4A; only values 16 to 31 round-trip through fromBytes.
        message[2] = (byte) ((mode&0xe0) | ((temperature-0x10)&0x0f));
        message[3] = (byte) (fanspeed | powerTimerValid);
        // Clearing the flag after use means it goes out in one body only; calling getBytes again
        // produces byte 3 without it.
        powerTimerValid = 0;
        message[4] = timerPowerOn;
        message[5] = timerPowerOff;
        message[6] = timerRemainMinutes;
        // 0x30 is always set in byte 7 alongside the swing bits.
        message[7] = (byte) (extraSwingLr | extraSwingUd | 0x30);
        message[8] = 0x00;
        message[9] = (byte) (extraEco | extraPurifier | extraDry);
        message[message.length - 2] = (byte) (new Random().nextInt(100));
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        return message;
    }

    public byte getExtraDry() {
        return extraDry;
    }

    public byte getExtraEco() {
        return extraEco;
    }

    public byte getExtraPurifier() {
        return extraPurifier;
    }

    public byte getExtraSwingLr() {
        return extraSwingLr;
    }

    public byte getExtraSwingUd() {
        return extraSwingUd;
    }

    public byte getFanspeed() {
        return fanspeed;
    }

    public byte getIndoorTemperature() {
        return indoorTemperature;
    }

    public byte getMode() {
        return mode;
    }

    public byte getOutdoorTemperature() {
        return outdoorTemperature;
    }

    public byte getPower() {
        return power;
    }

    /**
     * Reads bits 2 to 6 of the chosen timer byte, i.e. its count of 15-minute units divided by 4.
     * Returns 0 when the timer is off or timerType is neither ABS nor REL; e.g. 90 minutes stored
     * as 0x86 gives (0x06 & 0x7c) >> 2 = 1.
     */
    public byte getPowerTimerHour(byte timerType) {
        byte retVal = 0;
        if (isPowerTimerLaunch(timerType)) {
            if (POWER_TIMER_ABS == timerType) {
                retVal	= (byte)((timerPowerOn&0x7c)>>2);
            } else if (POWER_TIMER_REL == timerType) {
                retVal	= (byte)((timerPowerOff&0x7c)>>2);
            }
        }
        return retVal;
    }

    /**
     * Adds the leftover quarters (bits 0 to 1) times 15 to 15 minus the remaining-minutes nibble.
     * For 100 minutes the byte is 0x86 and the nibble 5, giving 2*15 + (15 - 5) = 40, which with
     * hour 1 makes 100. When the timer is off both parts are 0, so the result is 15.
     */
    public byte getPowerTimerMinute(byte timerType) {
        byte retVal = 15;
        byte temp1	= 0;
        byte temp2	= 0;
        if (isPowerTimerLaunch(timerType)) {
            if (POWER_TIMER_ABS == timerType) {
                temp1 = (byte) (timerPowerOn&0x03);
                // timerRemainMinutes is signed, so >> 4 sign-extends; the 0x0f mask keeps only the
                // ON-timer nibble.
                temp2 = (byte) ((timerRemainMinutes>>4)&0x0f);
            } else if (POWER_TIMER_REL == timerType) {
                temp1 = (byte) (timerPowerOff&0x03);
                temp2 = (byte) (timerRemainMinutes&0x0f);
            }
        }
        return (byte) ((retVal-temp2)+(temp1*retVal));
    }

    public byte getTemperature() {
        return temperature;
    }

    /**
     * True only when the 0x80 enable bit of the ON (ABS) or OFF (REL) timer byte is set; any other
     * timerType gives false.
     */
    public boolean isPowerTimerLaunch(byte timerType) {
        boolean retVal = false;
        if (POWER_TIMER_ABS == timerType) {
            retVal = ((byte) (timerPowerOn&POWER_TIMER_ENABLE)!=0);
        } else if (POWER_TIMER_REL == timerType) {
            retVal = ((byte) (timerPowerOff&POWER_TIMER_ENABLE)!=0);
        }
        return retVal;
    }

    public void setExtraDry(byte extraDry) {
        this.extraDry = extraDry;
    }

    public void setExtraEco(byte extraEco) {
        this.extraEco = extraEco;
    }

    public void setExtraPurifier(byte extraPurifier) {
        this.extraPurifier = extraPurifier;
    }

    public void setExtraSwingLr(byte extraSwingLr) {
        this.extraSwingLr = extraSwingLr;
    }

    public void setExtraSwingUd(byte extraSwingUd) {
        this.extraSwingUd = extraSwingUd;
    }

    public void setFanspeed(byte fanspeed) {
        this.fanspeed = fanspeed;
    }

    /**
     * Stores only the five MODE_ constants; any other byte is ignored.
     */
    public void setMode(byte mode) {
        if (this.mode != mode) {
            switch (mode) {
                case MODE_AUTO:
                case MODE_COOL:
                case MODE_DRY:
                case MODE_FAN:
                case MODE_HEAT:
                    this.mode = mode;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Stores only POWER_ON or POWER_OFF, and an actual change also drops any pending timer flag,
     * so a timer set before a power change is not sent.
     */
    public void setPower(byte power) {
        if (this.power != power) {
            if (POWER_ON == power) {
                this.power = power;
                powerTimerValid = POWER_TIMER_INVALID;
            } else if (POWER_OFF == power) {
                this.power = power;
                powerTimerValid = POWER_TIMER_INVALID;
            }
        }
    }

    /**
     * Sets an ON timer (ABS) only while powered off and an OFF timer (REL) only while powered on;
     * other combinations change nothing. The opposite timer is disabled before the range check, so
     * minutes outside 0 to 1440 still disable it while clearing the pending flag. Zero disables
     * this timer too but keeps the flag, so the next body carries both timers off.
     */
    public void setPowerTimer(byte timerType, long minutes) {
        byte absHour = 0;
        byte absMinute = 0;
        if ((POWER_TIMER_ABS == timerType) && (this.power == POWER_OFF)) {
            // set ON timer and disable OFF timer.
            powerTimerValid = POWER_TIMER_VALID;
            timerPowerOff = POWER_TIMER_DISABLE;
            if (minutes >= 0 && minutes <= 24*60) {
                if (minutes == 0) {
                    timerPowerOn = POWER_TIMER_DISABLE;
                    timerRemainMinutes = 0;
                } else {
                    // Stores the count of whole 15-minute units with bit 7 set as the enable bit,
                    // and 15 minus the leftover minutes in the high nibble; e.g. 100 minutes gives
                    // 6 units (0x86) and 15 - 10 = 5. The 1440 limit gives 96 units, which fits in
                    // the low 7 bits.
                    absHour = (byte) (minutes/15);
                    absMinute = (byte) (15-(minutes%15));
                    timerPowerOn = (byte) (absHour|0xffffff80);
                    timerRemainMinutes = (byte) (absMinute<<4);
                }
            } else {
                powerTimerValid = POWER_TIMER_INVALID;
            }
        } else if (POWER_TIMER_REL == timerType && this.power == POWER_ON) {
            // set OFF timer and disable ON timer.
            powerTimerValid = POWER_TIMER_VALID;
            timerPowerOn = POWER_TIMER_DISABLE;
            if (minutes >= 0 && minutes <= 24*60) {
                if (minutes == 0) {
                    timerPowerOff = POWER_TIMER_DISABLE;
                    timerRemainMinutes = 0;
                } else {
                    absHour = (byte) (minutes/15);
                    absMinute = (byte) (15-(minutes%15));
                    timerPowerOff = (byte) (absHour|0xffffff80);
                    // The OFF timer uses the low nibble of timerRemainMinutes, which is what
                    // getPowerTimerMinute reads for REL.
                    timerRemainMinutes = (byte) (absMinute&0x0f);
                }
            } else {
                powerTimerValid = POWER_TIMER_INVALID;
            }
        }
    }

    /**
     * Accepts 0 or 17 to 30 and ignores anything else, a narrower range than the 15 to 30 check in
     * assemblyUart.
     */
    public void setTemperature(byte temperature) {
        if (this.temperature != temperature) {
            if (0 == temperature || (temperature >= 17 && temperature <= 30)) {
                this.temperature = temperature;
            }
        }
    }

}
