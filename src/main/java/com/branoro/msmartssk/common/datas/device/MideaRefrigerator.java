/*
 * Sends commands to a device with type code -54 by patching bit fields in the held state bytes and
 * sending with message type 2. getStates sends the query body from MideaRefrigeratorState with
 * message type 3. Byte 1 holds both the freezing and storage mode bits, byte 6 the three power
 * bits and byte 2 both temperatures. Each setter therefore clears only its own bits and keeps the
 * rest.
 */
package com.branoro.msmartssk.common.datas.device;

import com.branoro.msmartssk.common.datas.device.state.MideaRefrigeratorState;

import java.util.Map;

public class MideaRefrigerator extends ExDataDevice {
    public MideaRefrigerator() {
        this.deviceType = -54;
        this.state = new MideaRefrigeratorState();
    }

    public MideaRefrigerator(Map<String, Object> params) {
        super(params);
        this.deviceType = -54;
        this.state = new MideaRefrigeratorState();
    }

    public int getStates() {
        return this.sendDataMessage((byte) 3, MideaRefrigeratorState.getQueryMessage());
    }

    protected void setDefaultState() {
        if (this.state == null) {
            this.state = new MideaRefrigeratorState();
        }

    }

    public void setFreezingMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // -7 is 0xF9, which clears bits 1 and 2 before mode is ORed in.
        messageBody[1] = (byte) (messageBody[1] & -7 | mode);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setFreezingPower(byte power) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // -17 is 0xEF and clears bit 4 for freezing power. Storage power uses bit 0 (mask -2) and
        // variable power uses bit 2 (mask -5), so the three switches share byte 6 without
        // overlapping.
        messageBody[6] = (byte) (messageBody[6] & -17 | power);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setFreezingTemp(byte temperature) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // The freezing value goes into the high nibble as -temperature - 12, so -18 gives 6,
        // stored as 0x60 over the kept low nibble. Results outside 0-15 spill past the nibble and
        // are cut to 8 bits: -30 gives 18 and contributes 0x20.
        messageBody[2] = (byte) (messageBody[2] & 15 | (-temperature - 12) << 4);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setStorageMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // -34 is 0xDE, which clears bits 0 and 5 before mode is ORed in.
        messageBody[1] = (byte) (messageBody[1] & -34 | mode);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setStoragePower(byte power) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[6] = (byte) (messageBody[6] & -2 | power);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setStorageTemp(byte temperature) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        // Storage temperature is ORed raw into the low nibble. The high nibble, which holds the
        // freezing value, is kept.
        messageBody[2] = (byte) (messageBody[2] & -16 | temperature);
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setVariableMode(byte mode) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[5] = mode;
        this.sendDataMessage((byte) 2, messageBody);
    }

    public void setVariablePower(byte power) {
        this.setDefaultState();
        byte[] messageBody = this.state.getBytes();
        messageBody[6] = (byte) (messageBody[6] & -5 | power);
        this.sendDataMessage((byte) 2, messageBody);
    }
}
