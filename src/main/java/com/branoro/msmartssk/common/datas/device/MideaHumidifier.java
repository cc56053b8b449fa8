/*
 * Sends commands to a device with type code -3. Each setter copies the state bytes, forces byte 0
 * to 72 and patches one field. It then writes a random value into the second-to-last byte and a
 * CRC8 into the last byte, and sends with message type 2. These last two steps must stay in that
 * order and after every field edit, because the CRC is computed from the bytes already in place.
 * getStates sends the body from MideaHumidifierState.getQueryMessage with message type 3.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaHumidifierState;
import com.branoro.msmartssk.common.net.CRC8;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;
import java.util.Random;

public class MideaHumidifier extends ExDataDevice {
    public MideaHumidifier() {
        this.state = new MideaHumidifierState();
        this.deviceType = -3;
    }

    public MideaHumidifier(Map<String, Object> params) {
        super(params);
        this.state = new MideaHumidifierState();
        this.deviceType = -3;
    }

    public int getStates() {
        return this.sendDataMessage((byte) 3, MideaHumidifierState.getQueryMessage());
    }

    /**
     * Only when state is null does this build a fresh state and seed it with mode 2 and fan speed
     * 40, before the setter patches its own field. The constructors create the state without
     * calling these two setters.
     */
    protected void setDefaultState() {
        if (this.state == null) {
            this.state = new MideaHumidifierState();
            ((MideaHumidifierState) this.state).setMode((byte) 2);
            ((MideaHumidifierState) this.state).setFanspeed((byte) 40);
        }
    }

    /**
     * @deprecated
     */
    public void setFanspeed(byte fanspeed) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        // Byte 0 is overwritten with 72 whatever the state held, in every setter of both forms.
        messageBody[0] = 72;
        messageBody[3] = fanspeed;
        Random random = new Random();
        // nextInt(100) yields 0 to 99, so this byte is never negative. A new Random is created on
        // every call.
        messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
        // Must be the last write. The check value is computed from the bytes already present,
        // including the random byte above, so any later edit would leave it stale.
        messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setFanspeed(byte[] data, byte fanspeed) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        // When the frame cannot be parsed, toObject returns null and the method sends nothing.
        if (uartDataFormat != null) {
            MideaHumidifierState state = MideaHumidifierState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[0] = 72;
            messageBody[3] = fanspeed;
            Random random = new Random();
            messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
            messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setHumidity(byte humidity) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        messageBody[0] = 72;
        // Humidity is stored raw at byte 7; fan speed uses byte 3 the same way.
        messageBody[7] = humidity;
        Random random = new Random();
        messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
        messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
        this.sendDataMessage((byte) 2, messageBody);

    }

    public void setHumidity(byte[] data, byte humidity) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHumidifierState state = MideaHumidifierState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[0] = 72;
            messageBody[7] = humidity;
            Random random = new Random();
            messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
            messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setMode(byte mode) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        messageBody[0] = 72;
        // -8 is 0xF8, which clears the low three bits before mode is ORed in. For example, 0x2D
        // with mode 3 gives 0x28 | 0x03 = 0x2B, and bits 3-7 keep their previous values.
        messageBody[10] = (byte) (messageBody[10] & -8 | mode);
        Random random = new Random();
        messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
        messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
        this.sendDataMessage((byte) 2, messageBody);

    }

    public void setMode(byte[] data, byte mode) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHumidifierState state = MideaHumidifierState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[0] = 72;
            messageBody[10] = (byte) (messageBody[10] & -8 | mode);
            Random random = new Random();
            messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
            messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setPower(byte power) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        messageBody[0] = 72;
        // -4 clears the low two bits, then bit 1 is always set and power is ORed in. So 0x05 with
        // power 1 gives 0x04 | 0x02 | 0x01 = 0x07, and with power 0 gives 0x06. Because power is
        // ORed whole, any bit above bit 1 in it is also set in the byte.
        messageBody[1] = (byte) (messageBody[1] & -4 | 2 | (int) power);
        Random random = new Random();
        messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
        messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
        this.sendDataMessage((byte) 2, messageBody);

    }

    public void setPower(byte[] data, byte power) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHumidifierState state = MideaHumidifierState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[0] = 72;
            // Follows the same bit rule as the cached form, so bit 1 ends up set whatever the
            // frame reported.
            messageBody[1] = (byte) (messageBody[1] & -4 | 2 | (int) power);
            Random random = new Random();
            messageBody[messageBody.length - 2] = (byte) random.nextInt(100);
            messageBody[messageBody.length - 1] = CRC8.calcCrc8(messageBody, 0, messageBody.length - 1);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }
}
