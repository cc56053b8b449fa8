/*
 * Builds and sends change messages for a device whose type code is -5. Each setter copies the
 * state bytes, overwrites one field and passes the body to the inherited sendDataMessage with
 * message type 2. Every setting has two forms. One starts from the state object held on the
 * instance. The other first parses a raw frame from the caller and starts from the state read out
 * of it, so the untouched bytes reflect that frame.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaHeaterState;
import com.branoro.msmartssk.common.net.UartDataFormat;

import java.util.Map;

public class MideaHeater extends ExDataDevice {
    public MideaHeater() {
        this.deviceType = -5;
        this.state = new MideaHeaterState();
    }

    public MideaHeater(Map<String, Object> params) {
        super(params);
        this.deviceType = -5;
        this.state = new MideaHeaterState();
    }

    /**
     * Recreates the state only when it is null. The constructors always set it, so this matters
     * only if the field is cleared later, before a deprecated setter calls getBytes.
     */
    protected void setDefaultState() {
        if (this.state == null) this.state = new MideaHeaterState();
    }

    /**
     * @deprecated
     */
    public void setGear(byte gear) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        // Gear is byte 5, mode byte 4 and power byte 0, each written as the raw argument with no
        // range check.
        messageBody[5] = gear;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setGear(byte[] data, byte gear) {
        // If the frame cannot be parsed and toObject returns null, the method returns without
        // sending anything, and the caller gets no error.
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHeaterState state = MideaHeaterState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[5] = gear;
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setMode(byte mode) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        messageBody[4] = mode;
        this.sendDataMessage((byte) 2, messageBody);

    }

    public void setMode(byte[] data, byte mode) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHeaterState state = MideaHeaterState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[4] = mode;
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setPower(byte power) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        messageBody[0] = power;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setPower(byte[] data, byte power) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHeaterState state = MideaHeaterState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            messageBody[0] = power;
            this.sendDataMessage((byte) 2, messageBody);
        }
    }

    /**
     * @deprecated
     */
    public void setTemperature(byte temperature) {
        this.setDefaultState();

        byte[] messageBody = this.state.getBytes();
        // The value is offset by 41 before it is stored, so 25 becomes 66. The sum is computed as
        // an int and narrowed, so inputs above 86 wrap into negative bytes: 90 gives 131, stored
        // as -125.
        messageBody[6] = (byte) (temperature + 41);
        this.sendDataMessage((byte) 2, messageBody);

    }

    public void setTemperature(byte[] data, byte temperature) {
        UartDataFormat uartDataFormat = UartDataFormat.toObject(data);
        if (uartDataFormat != null) {
            MideaHeaterState state = MideaHeaterState.fromUartData(uartDataFormat);
            byte[] messageBody = state.getBytes();
            // Uses the same offset of 41 as the cached-state form, so both forms encode a given
            // temperature the same way.
            messageBody[6] = (byte) (temperature + 41);
            this.sendDataMessage((byte) 2, messageBody);
        }
    }
}
