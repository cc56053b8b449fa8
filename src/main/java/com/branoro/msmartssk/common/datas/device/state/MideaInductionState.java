/*
 * Fixes device type 0xB9 and request type 100 for an induction state and otherwise adds nothing:
 * fromBytes and getBytes pass straight through to DataDeviceState.
 */
package com.branoro.msmartssk.common.datas.device.state;

import com.branoro.msmartssk.common.net.UartDataFormat;

public class MideaInductionState extends DataDeviceState{

    public MideaInductionState(){
        deviceType = (byte)0xB9;
        requestType = 100;
    }

    /**
     * Returns null for a null frame, else a new state filled by the inherited parsing.
     */
    public static final MideaInductionState fromUartData(UartDataFormat uartDataFormat) {
        if (uartDataFormat == null) return null;
        byte messageTypeCode = uartDataFormat.messageTypeCode;

        MideaInductionState mideaInductionState = new MideaInductionState();
        mideaInductionState.fromBytes(uartDataFormat.message, messageTypeCode);

        return mideaInductionState;
    }

    public void fromBytes(byte[] bytes, int i) {
        super.fromBytes(bytes, i);
    }

    public byte[] getBytes() {
        return super.getBytes();
    }

}
