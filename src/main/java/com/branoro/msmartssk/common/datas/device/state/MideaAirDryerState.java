/*
 * Holds a dehumidifier's settings and readings (device type 0xa1) and converts them to and from
 * message bodies carried in UartDataFormat frames. fromUartData builds a state from any non-null
 * frame and fills it through fromBytes, which also reads humidity and tank status for message
 * types 2, 3 and 4. assemblyUart applies name/value commands to the same fields and sends them
 * through getBytes as a type-2 frame, or returns a type-3 query from getQeuryMessage on "read".
 * compare checks the four writable settings.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 美的除湿机
 *
 */
public class MideaAirDryerState extends DataDeviceState {
    public static final byte POWER_ON = 0x01;
    public static final byte POWER_OFF = 0x00;
    public static final byte MODE_SETTING_DRY = 0x01;
    public static final byte MODE_CONTINUOUS= 0x02;
    public static final byte MODE_AUTO = 0x03;
    public static final byte MODE_CLOTHES = 0x04;
    public static final byte FANSPEED_HIGH = 0x50;
    public static final byte FANSPEED_MID = 0x3c;
    public static final byte FANSPEED_LOW = 0x28;
    public static final byte BUZZER_ON = 0x40;
    public static final byte BUZZER_OFF = 0x00;
    public static final byte ANION_ON = 0x40;
    public static final byte ANION_OFF = 0x00;

    private byte power;
    private byte mode;
    private byte fanspeed;
    private byte curHumidity;
    private byte tankStatus;
    private byte anion;

    public MideaAirDryerState() {
        super();

        deviceType = (byte) 0xa1;
        requestType = 0x64;
    }

    public static MideaAirDryerState fromUartData(UartDataFormat uartData) {
        MideaAirDryerState device = null;
        if (uartData != null) {
            byte messageTypeCode = uartData.messageTypeCode;
            // Every message type code yields a state here, but fromBytes still leaves the fields
            // at their defaults if the body is null or shorter than 22 bytes.
            device = new MideaAirDryerState();
            device.fromBytes(uartData.message, messageTypeCode);
        }
        return device;
    }

    /**
     * Uses the same 22-byte query layout as the air conditioner: a random byte below 100 second to
     * last, then a CRC8 check byte computed from the bytes before it.
     */
    public static byte[] getQeuryMessage() {
        byte[] queryMessage = {0x41, (byte) 0x81, 0x00, (byte) 0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        queryMessage[queryMessage.length - 2] = (byte) (new Random().nextInt(100));
        queryMessage[queryMessage.length - 1] = CRC8.calcCrc8(queryMessage, 0, queryMessage.length - 1);
        return queryMessage;
    }

    /**
     * Applies commands in list order: "read" returns a query frame at once, null values are
     * skipped, unrecognised names or values change nothing, and only "power" is matched
     * case-sensitively. No value is parsed, so this method never returns null.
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
                    uartData.message = getQeuryMessage();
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
                    }else if(value.toUpperCase().equals("MODE_SETTING_DRY")) {
                        mode = MODE_SETTING_DRY;
                    }else if(value.toUpperCase().equals("MODE_CLOTHES")) {
                        mode = MODE_CLOTHES;
                    }else if(value.toUpperCase().equals("MODE_CONTINUOUS")) {
                        mode = MODE_CONTINUOUS;
                    }
                } else if ("fanspeed".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("FANSPEED_HIGH")) {
                        fanspeed = FANSPEED_HIGH;
                    } else if (value.toUpperCase().equals("FANSPEED_LOW")) {
                        fanspeed = FANSPEED_LOW;
                    } else if (value.toUpperCase().equals("FANSPEED_MID")) {
                        fanspeed = FANSPEED_MID;
                    }
                } else if ("anion".equalsIgnoreCase(key)) {
                    if (value.toUpperCase().equals("ANION_ON")) {
                        anion = ANION_ON;
                    } else if (value.toUpperCase().equals("ANION_OFF")) {
                        anion = ANION_OFF;
                    }
                }
            }
        }

        uartData.message = getBytes();
        uartData.messageTypeCode = 2;
        return uartData.toBytes();
    }

    /**
     * Returns 2 for null or another class, 1 if power, mode, fan speed or anion differ, and 0
     * otherwise; humidity and tank status are not compared.
     */
    @Override
    public int compare(DataDeviceState state) {
        if (state != null && state.getClass().equals(this.getClass())) {
            if ((power != ((MideaAirDryerState) state).power)
                    || (mode != ((MideaAirDryerState) state).mode)
                    || (fanspeed != ((MideaAirDryerState) state).fanspeed)
                    || (anion != ((MideaAirDryerState) state).anion)
                    ){
                return 1;
            } else {
                return 0;
            }
        }
        return 2;
    }

    @Override
    public void fromBytes(byte[] message, int messageType) {
        if (message != null && message.length >= 22) {
            power = (byte) ((message[1]) & 0x01);
            // Mode is the low nibble of byte 2 and anion is bit 0x40 of byte 9; fan speed is
            // copied whole from byte 3.
            mode = (byte) (message[2] & 0x0f);
            anion = (byte) (message[9] & 0x40);
            fanspeed = message[3];

            // Humidity (byte 16) and tank status (byte 10) are read only for types 2, 3 and 4, and
            // getBytes never sends them.
            if (messageType == 3 || messageType == 2 || messageType == 4) {
                curHumidity = message[16];
                tankStatus = message[10];
            }
        }

    }

    /**
     * Builds a 23-byte body, one longer than the query, with command byte 72 (0x48); every byte
     * not set stays 0.
     */
    @Override
    public byte[] getBytes() {
        byte[] message = new byte[23];
        message[0] = (byte) 72;
        // 0x40 is always set alongside the power bit, so on gives 0x41 and off gives 0x40.
        message[1] = (byte) (power | 0x40);
        message[2] = mode;
        message[3] = fanspeed;
        message[9] = anion;
        // Random byte at index 21, then the CRC8 check byte at index 22 computed from the 22 bytes
        // before it.
        message[message.length - 2] = (byte) (new Random().nextInt(100));
        message[message.length - 1] = CRC8.calcCrc8(message, 0, message.length - 1);
        return message;
    }

    public byte getAnion() {
        return anion;
    }

    public byte getCurHumidity() {
        return curHumidity;
    }

    public byte getFanspeed() {
        return fanspeed;
    }

    public byte getMode() {
        return mode;
    }

    public byte getPower() {
        return power;
    }

    public byte getTankStatus() {
        return tankStatus;
    }

    public void setAnion(byte anion) {
        this.anion = anion;
    }

    public void setFanspeed(byte fanspeed) {
        this.fanspeed = fanspeed;
    }

    /**
     * Stores any byte unchecked, and getBytes sends it as-is even if it matches no MODE_ constant.
     */
    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setPower(byte power) {
        this.power = power;
    }

}
